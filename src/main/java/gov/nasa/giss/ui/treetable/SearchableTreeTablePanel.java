/*
 * Puts a search field above the tree table and turns Enter in it into a forward search over every
 * node below the root. The search ignores which branches are expanded. The action listener calls
 * findNext, which uses addDescendants to flatten the whole tree afresh on each search. findNext
 * then tests nodes in order with the subclass's nodeMatches. The first match is revealed through
 * the TreeTable and then selected.
 */
package gov.nasa.giss.ui.treetable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

/**
 * A TreeTablePanel with a search field above the tree. Enter in the field selects and shows the
 * next node after the selected one (wrapping around, in collapsed branches too) that the
 * subclass's nodeMatches accepts.
 */
public abstract class SearchableTreeTablePanel extends TreeTablePanel
{
    private JTextField searchField_ = new JTextField();



    public SearchableTreeTablePanel( TreeTableModel model )
    {
        super( model );
        // A client property that look and feels which recognize it use to draw the field in a
        // search style; others leave it unused.
        searchField_.putClientProperty( "JTextField.variant", "search" );
        add( searchField_, BorderLayout.NORTH );
        searchField_.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Trimming first means a field holding only spaces starts no search.
                String term = searchField_.getText().trim();
                if ( term.length() > 0 )
                    findNext( term );
            }
        });
    }



    /**
     * Whether the node matches the search term.
     */
    protected abstract boolean nodeMatches( TreeTableNode node, String term );



    private void findNext( String term )
    {
        // The tree is flattened again on every search, so nodes added or removed since the last
        // search are always seen.
        List<TreeTableNode> nodes = new ArrayList<TreeTableNode>();
        addDescendants( getModel().getRoot(), nodes );
        // indexOf returns -1 when nothing is selected, so the loop then starts at index 0.
        // Example: with 5 nodes and the selection at index 3, i = 1..5 visits indices 4, 0, 1, 2,
        // 3, so the selected node itself is tested last. With no nodes the loop never runs, so
        // there is no modulo by zero.
        int start = nodes.indexOf( getTreeTable().getSelectedNode() );
        for ( int i = 1; i <= nodes.size(); i++ )
        {
            TreeTableNode node = nodes.get( (start + i) % nodes.size() );
            if ( nodeMatches(node, term) )
            {
                // The ancestors must be expanded before selecting, because setSelectedNode clears
                // the selection for a node that has no row.
                getTreeTable().makeNodeVisible( node );
                getTreeTable().setSelectedNode( node );
                return;
            }
        }
    }



    /**
     * Adds the nodes in preorder, each node before its children, and leaves out the starting node
     * itself. Expansion state is not consulted, so collapsed branches are included.
     */
    private static void addDescendants( TreeTableNode node, List<TreeTableNode> nodes )
    {
        for ( int i = 0; i < node.getChildCount(); i++ )
        {
            nodes.add( node.getChildAt(i) );
            addDescendants( node.getChildAt(i), nodes );
        }
    }
}
