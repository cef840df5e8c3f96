/*
 * Shows a memory monitor window. The frame, monitor and close button are built on the first run
 * and reused. Each run shows the monitor and starts it, and the close button stops the monitor and
 * disposes the frame. The action also listens for locale and look-and-feel changes so an existing
 * window follows them. It is disabled on runtimes older than 1.2, which lack Java2D.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.ui.MemoryMonitor;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.JdkVersion;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ShowMemoryMonitorAction extends AbstractAction
    implements LocaleListener, UILafActionListener{
    /**
     * Null until the first actionPerformed, which sets it together with frame and closeButton, so
     * the listeners check frame alone.
     */
    MemoryMonitor memoryMonitor;
    
    JFrame frame;
    JButton closeButton;
    
    public ShowMemoryMonitorAction(){
        super("showmeters");
        // Listeners are registered in the constructor, so they are active before the frame exists.
        XMLEditor.getInstance().addLocaleChangeListener(this);
        XMLEditor.getInstance().addLAFActionListener(this);

        // On older runtimes the action is disabled here, and actionPerformed also returns early.
        if(!JdkVersion.atLeastJdk12()){
            setEnabled(false);
            System.err.println("Warning running jdk1.1: " +
                               "no support for Java2d (Memory Monitor)");
        }
    }
    
    /**
     * @see com.zalbenix.utils.LocaleListener
     */
    public void localeChanged(LocaleEvent event){
        // We must check if the frame has been built, maybe it´s not
        // even built yet
        if(frame!=null){
            // The title and button text are reloaded from resources, and the monitor receives the
            // same event.
            frame.setTitle(ResourceManager.getResourceString("memorymonitor.title"));
            closeButton.setText(ResourceManager.getResourceString("memorymonitor.buttons.close"));
            memoryMonitor.localeChanged(event);
        }
    }

    /**
     * @see com.zalbenix.ui.UILafActionListener
     */
    public void beforeLAFAction(){// Nothing to implement here!!
    }
    
    /**
     * @see com.zalbenix.ui.UILafActionListener
     */
    public void afterLAFAction(){
        if(frame !=null){
            // Re-applies the current look and feel to every component in the frame, then validates
            // the layout.
            SwingUtilities.updateComponentTreeUI(frame);
            frame.validate();
        }
    }
        
    public void actionPerformed(ActionEvent event){
        // Repeats the runtime check where the Java2D monitor would be built.
        if( ! JdkVersion.atLeastJdk12())return;
        if(frame == null){
            frame = new JFrame(ResourceManager.getResourceString("memorymonitor.title"));
            memoryMonitor = new MemoryMonitor(ResourceManager.getInstance());
            
            JPanel tmpPanel = new JPanel();
            
            tmpPanel.setLayout(new GridBagLayout());
            // Places the monitor alone in cell (0,0), spanning one cell with zero weights and BOTH
            // fill.
            addToGridBag(tmpPanel, memoryMonitor, 
                         0, 0, 1, 1, 0.0, 0.0);

            frame.getContentPane().add(tmpPanel, BorderLayout.CENTER);
            
            // Install the close button
            JPanel southPanel = new JPanel();

            closeButton = new JButton(ResourceManager.getResourceString("memorymonitor.buttons.close"));
            closeButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // The monitor is hidden and stopped before the frame is disposed, so a later
                    // run can restart the same objects.
                    memoryMonitor.setVisible(false);
                    memoryMonitor.mc.setVisible(false);
                    memoryMonitor.mc.stopMonitor();
                    frame.dispose();
                }
            });
            southPanel.add(closeButton);
            
            frame.getContentPane().add(southPanel, BorderLayout.SOUTH);
            
            // pack it
            frame.pack();
            // setSize after pack overrides the packed size with a fixed 200 by 200.
            frame.setSize(new Dimension(200, 200));
        }
        // Runs on every invocation, so reopening the window restarts the monitor.
        if(memoryMonitor!=null){
            memoryMonitor.setVisible(true);
            memoryMonitor.mc.setVisible(true);
            memoryMonitor.mc.startMonitor();
        }
            
        if(frame != null) frame.show();
    }

    /**
     * Adds comp to a panel that must use GridBagLayout (the cast fails otherwise), with BOTH fill
     * and the given cell, span and weights.
     */
    protected void addToGridBag(JPanel panel, Component comp,
                                int x, int y, int w, int h,
                                double weightx, double weighty){
        GridBagLayout gbl = (GridBagLayout)panel.getLayout();
        GridBagConstraints constr = new GridBagConstraints();

        constr.fill = GridBagConstraints.BOTH;
        constr.gridx = x;
        constr.gridy = y;
        constr.gridwidth = w;
        constr.gridheight = h;
        constr.weightx = weightx;
        constr.weighty = weighty;

        panel.add(comp);
        // Constraints are applied after add; setConstraints stores a copy of them for that
        // component.
        gbl.setConstraints(comp, constr);
    }
}
