package com.zalbenix.ui;

import com.zalbenix.utils.NamedThread;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * Shows a status bar broken into tasks that have individual percent-complete
 * indicators.  When a TaskMonitor is started, it creates it's own progress
 * bar indicator that displays the current percent-complete status for that
 * TaskMonitor.
 * 
 * @see NamedCounter
 */
public class TaskMonitor extends NamedThread {
	LIFO stack = new LIFO() ;
	private String lastLabel;
	int shownCount=0, queuedCount=0;
	JComponent container; 
    boolean running = true;

    public TaskMonitor(JComponent container) {
    	// Runs one step below Thread.NORM_PRIORITY.
    	super("Morphon.TaskMonitor");
  	  	setPriority(4);
    	this.container = container;
	}
    
    public void halt() {
    	running = false;
    	try {
    		synchronized (this) { notifyAll(); }
    	} catch (Exception e) { }
    }
    
    /**
     * Creates a JProgressBar that displays the task being shown, as well as
     * the percent-completed status bar, and refreshes the status-display
     * display whenever it's completion status changes. 
     */
    public void run() {
    	// sets up a progress bar
    	container.removeAll();
    	JProgressBar bar = new JProgressBar() ;
    	bar.setStringPainted(true) ;
    	container.add(bar);
        container.revalidate();
        String currentLabel = lastLabel = "";
        NamedCounter current = null;
        int seen = 0;
    	while (running) {
    		synchronized (this) {
    			// Woken by addTask() and finishTask() through notifyAll(). Each wake-up gives at
    			// most one display update.
    			while (running && seen == queuedCount)
    				try { wait(); } catch (InterruptedException e) { e.printStackTrace(); }
    			seen = queuedCount;
        	}

            current = stack.peek();
    		// Nothing is shown while the stack is empty or after halt().
    		if (current == null || shownCount > queuedCount || !running) continue;
    		currentLabel = current.getName();
    		if (!bar.getString().equals(currentLabel)) {
                lastLabel = currentLabel;
    			bar.setString(currentLabel);
                bar.setMinimum(0);
    			// The counter's priority is used as the total number of steps, and its count as
    			// the progress.
    			bar.setMaximum(current.getPriority());
    		}
    		if (bar.getValue() != current.getCount()) {
    			StringBuffer buff = new StringBuffer();
    			// For example, label "Load", count 3 and priority 10 show "Load [ 3/10]".
    			buff.append(lastLabel).append(" [")
    				.append(spacer)
    				.append(current.getCount()).append(divider).append(current.getPriority())
    				.append("]");
    			bar.setString(buff.toString());
    			bar.setValue(current.getCount());
    		}
    		bar.revalidate();
    		bar.repaint();
    		shownCount++;
    	}
    }
    
    class LIFO extends Vector {
    	
		/**
		 * Provides an ordered stack (last-in-first-out), synchronized for
		 * inserting and removing individual elements.
		 */
		public synchronized NamedCounter pop() {
			NamedCounter e = (NamedCounter) lastElement();
			removeElement(e);
			return e;
		}
		
		public synchronized NamedCounter peek() {
			return isEmpty() ? null : (NamedCounter) lastElement();
		}
		
		public synchronized void push(NamedCounter e) {
			stack.addElement(e);
		}
    }
    
    public synchronized void addTask(NamedCounter e) {
    	stack.push(e);
    	queuedCount++;
        notifyAll();
    }

    public synchronized void finishTask(NamedCounter current) {
    	current.increment();
    	// A task leaves the stack once its count reaches its priority. The task pushed before it
    	// is then shown.
    	if(current.getCount() == current.getPriority())
    		stack.removeElement(current);
    	queuedCount++;
    	notifyAll();
    }
	
	private String spacer = " " ;
	private String divider = "/" ;

}
