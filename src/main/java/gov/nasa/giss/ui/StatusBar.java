/*
 * Shows task progress in a bottom bar by listening to a TaskQueue. While a task runs, the row
 * holds an indeterminate progress bar and a label with the task count and the current task's
 * description. When a task completes or is canceled, or the queue empties, the progress bar is
 * swapped for a blank panel of the same size and the label is cleared. Each notification rebuilds
 * the row from the same four child components, which the constructor creates once.
 */
package gov.nasa.giss.ui;

import com.explodingpixels.macwidgets.plaf.EmphasizedLabelUI;
import gov.nasa.giss.util.PlatformUtilities;
import gov.nasa.giss.util.task.TaskQueue;
import gov.nasa.giss.util.task.TaskQueueEvent;
import gov.nasa.giss.util.task.TaskQueueListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A bottom bar that shows a progress bar and a description of the current
 * task while the tasks of a TaskQueue run.
 */
public class StatusBar extends BrushMetalBottomBar implements TaskQueueListener
{
    private static final boolean DEBUG = false;
    private TaskQueue queue_;
    private JProgressBar pbar_;
    private JLabel noteLabel_;
    private JPanel pbarBlank_;
    private Component strut_;
    private Component glue_;



    public StatusBar( TaskQueue queue )
    {
        super( 16 );

        pbar_ = new JProgressBar();
        pbar_.setIndeterminate( true );
        pbar_.setStringPainted( false );
        pbar_.setBorderPainted( true );
        GuiUtilities.setSizeMini( pbar_ );

        Dimension d = pbar_.getPreferredSize();
        // Widens the bar to at least 200 pixels; for example, a preferred width of 146 becomes
        // 200. The result is then pinned as the preferred, minimum, maximum and current size.
        d.width = Math.max(d.width, 200);
        pbar_.setPreferredSize( d );
        pbar_.setMinimumSize( d );
        pbar_.setMaximumSize( d );
        pbar_.setSize( d );


        // blank placeholder of the same size, shown while no task runs

        pbarBlank_ = new JPanel();
        pbarBlank_.setOpaque( false );
        pbarBlank_.setPreferredSize( d );
        pbarBlank_.setMinimumSize( d );
        pbarBlank_.setMaximumSize( d );
        pbarBlank_.setSize( d );


        // The non-empty placeholder text gives the label a real preferred height for the
        // bar-height calculation below.
        noteLabel_ = new JLabel( "X");
        GuiUtilities.setSizeMini( noteLabel_ );
        Font f = noteLabel_.getFont();

        if ( PlatformUtilities.isMacintosh() )
            noteLabel_.setUI( new EmphasizedLabelUI() );

        // Reapplies the font read before the UI swap, so the label keeps that font.
        noteLabel_.setFont( f );


        // let the label size itself to its text

        noteLabel_.setPreferredSize( null );
        // Together with the null preferred size, this clears the fixed sizes that setSizeMini
        // pinned through restrictSize while the text was "X", so longer descriptions are not
        // clipped.
        noteLabel_.setMinimumSize( null );
        noteLabel_.setMaximumSize( null );


        strut_ = Box.createHorizontalStrut( 6 );
        glue_ = Box.createHorizontalGlue();


        // The bar height is the taller of the two widgets plus the top and bottom insets; for
        // example, heights 12 and 14 with insets 2 and 2 give 18.
        int h = Math.max( pbar_.getPreferredSize().height,
            noteLabel_.getPreferredSize().height );

        h += getInsets().top + getInsets().bottom;
        setSize( h );
        queue_ = queue;
        queue_.addQueueListener( this );
        // Passes null to lay out the idle row before any task event arrives; queueEmptied never
        // reads its argument.
        queueEmptied( null );
    }



    /**
     * Notification of task initiation.
     * @param tqe a TaskQueueEvent object.
     */
    @Override
    public void taskStarted( TaskQueueEvent tqe )
    {
        // The row is cleared first because the same child components are added again below.
        removeAll();

        StringBuilder sb = new StringBuilder( "" );
        int size = queue_.size();

        // For example, a queue size of 3 gives "3 tasks… " followed by the current task's
        // description.
        if ( size == 1 )
            sb.append( "1 task" );
        else
            sb.append( size ).append( " tasks" );

        sb.append("\u2026 ").append( queue_.getCurrentTask().getDescription() );
        noteLabel_.setText( sb.toString() );

        add( pbar_ );
        add( strut_ );
        add( noteLabel_ );
        add( glue_ );

        // validate lays out the replaced children, and repaint redraws the bar.
        validate();
        repaint();
    }



    /**
     * Notification of task completion.
     * @param tqe a TaskQueueEvent object.
     */
    @Override
    public void taskCompleted( TaskQueueEvent tqe )
    {
        removeAll();
        noteLabel_.setText( "" );

        // Because the blank panel has the progress bar's size, the strut and label keep their
        // position while no task runs.
        add( pbarBlank_ );
        add( strut_ );
        add( noteLabel_ );
        add( glue_ );

        validate();
        repaint();
    }



    @Override
    public void taskCanceled( TaskQueueEvent tqe )
    {
        removeAll();
        noteLabel_.setText( "" );

        add( pbarBlank_ );
        add( strut_ );
        add( noteLabel_ );
        add( glue_ );

        validate();
        repaint();
    }



    /**
     * Notification of end of all task execution.
     * @param tqe a TaskQueueEvent Object.
     */
    @Override
    public void queueEmptied( TaskQueueEvent tqe )
    {
        removeAll();
        noteLabel_.setText( "" );

        add( pbarBlank_ );
        add( strut_ );
        add( noteLabel_ );
        add( glue_ );

        validate();
        repaint();
    }
}
