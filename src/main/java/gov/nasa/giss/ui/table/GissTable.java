/*
 * Wraps a given table model in a plain JTable, the shared base for tables.
 */
package gov.nasa.giss.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The base of the program's tables.
 */
public class GissTable extends JTable
{
    public GissTable( TableModel model )
    {
        super( model );
    }
}
