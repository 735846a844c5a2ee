/*
 * Projections table for the preferences window that allows a single selected row and fixes the
 * column order. Its constructor sizes each column once to the widest of its header and current
 * cells, so rows added later do not change the widths. Every model change triggers a repaint.
 */
package gov.nasa.giss.panoply.prefs;

import gov.nasa.giss.panoply.ui.PanOneRowSelectionModel;
import gov.nasa.giss.ui.table.GissTable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specialized JTable for the Panoply Preferences Frame Projections panel.
 */
public class PanProjectionsTable extends GissTable {
	private final static Logger LOGGER = LoggerFactory.getLogger(PanProjectionsTable.class);

	public PanProjectionsTable(TableModel model) {
		super(model);

		JTableHeader jth = getTableHeader();
		jth.setReorderingAllowed(false);

		setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);

		// UI behavior for cells
		setSelectionModel(new PanOneRowSelectionModel());

		// resize the columns
		TableColumnModel tcm = getColumnModel();
		int icols = getColumnCount();
		int irows = getRowCount();

		for (int col=0; col<icols; col++) {
			TableColumn column = tcm.getColumn(col);
			int width = 0;

			// determine max width by examining header
			TableCellRenderer tcr = column.getHeaderRenderer();
			
			// Columns without their own header renderer use the header's shared default renderer,
			// so centering it centers every such header.
			if (tcr == null) tcr = jth.getDefaultRenderer();
			
			if (tcr instanceof DefaultTableCellRenderer)
				((DefaultTableCellRenderer) tcr).setHorizontalAlignment(JLabel.CENTER);
			
			Component c = tcr.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, 0, 0);
			width = c.getPreferredSize().width;

			// examine rows
			for (int row=0; row<irows; row++) {
				tcr = getCellRenderer(row, col);
				// Each cell is rendered unselected and unfocused only to measure its preferred
				// width. For a column with an 80 pixel header and cells of 60 and 95, the
				// preferred width becomes 95.
				c = tcr.getTableCellRendererComponent(this, getValueAt(row, col), false, false, row, col);
				width = Math.max(width, c.getPreferredSize().width);
			}

			column.setPreferredWidth(width);
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		repaint();
	}

}
