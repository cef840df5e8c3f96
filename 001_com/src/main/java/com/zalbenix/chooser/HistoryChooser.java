/*
 * Builds a modal dialog that stacks the given panes on the left and a sortable history tree on the
 * right, with an optional encoding list and the OK and Cancel buttons below. Choosing a tree entry
 * goes through processLoad, which hands the entry to the panes whose category matches. OK and
 * Enter run confirm2, which checks the panes' error handlers and, if they pass, has each pane
 * commit its data, then disposes the dialog and saves the history store. Cancel, Escape and
 * closing the window go through cancel2. Callers read the outcome through isSuccess after the
 * modal show returns.
 */
package com.zalbenix.chooser;

import com.zalbenix.share.url.PaneErrorHandler;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.Encodings2;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Modal dialog that lets the user choose an input source, either through
 * the given panes or from the history tree.
 * <BR>
 */

public abstract class HistoryChooser
    extends JDialog
    implements  ActionListener, ChooserCallback
{
    /**
     * Gates the System.err trace lines below, and nothing else.
     */
    private static boolean debug=false;
    protected ResourcesSource resources;

    /**
     * The same store is given to the tree, filled through addHistory and saved after a successful
     * confirm2.
     */
    protected HistoryManager historyStore;
    protected KeyListener keyListener;
    
    /**
     * Should the encoding list box be displayed?
     */
    protected boolean encodingEnabled;

    /**
     * Array order sets the row order on the left, and the first pane's width places the divider.
     */
    protected BasePane[] panes;

    private JSplitPane splitPane;
    /**
     * Stays false unless confirm2 succeeds, and cancel2 resets it, so isSuccess reports true only
     * when OK has passed.
     */
    protected boolean succeeded;
    protected JButton okButton,cancelButton;
    protected JComboBox encodingBox;
    protected HistoryTree historyTree;
    
    /**
     * Creates the dialog with the given panes at the left and the
     * history tree at the right.
     * @param title title of dialog box
     * @param pannes the panes to be displayed at the left of the history tree
     * @param mode type of OK button to show (0 load, 1 create, 2 ok)
     */
    
          public HistoryChooser(Frame parent, HistoryManager
	     history, String title, BasePane[] pannes, ResourcesSource
	     resources, int width, int height, int mode, boolean encodingEnabled)
    {
	// Passes validateOnOk as true, so OK consults the panes' error handlers before it closes.
	this(parent, history, title, pannes, resources, width, height, mode, encodingEnabled, true);
    }
    public HistoryChooser(Frame parent, HistoryManager history1, 
	    String title, BasePane[] pannes, ResourcesSource resources, int width, 
	    int height, int mode, boolean encodingEnabled, boolean validateOnOk)
    {
    	
        // The true flag makes the dialog modal, so show blocks until dispose is called.
        super(parent, title, true);
        historyStore=history1;
        this.resources=resources;
        panes = pannes;
        succeeded = false;
        this.mode = mode;
        this.validateOnOk = validateOnOk;
        this.encodingEnabled = encodingEnabled;
        Container content = getContentPane ();
        GridBagLayout gridbag1 = new GridBagLayout();
        GridBagConstraints g1 = new GridBagConstraints();
        content.setLayout(gridbag1);
        g1.insets=new Insets(4,4,4,4);
	// For KEY_TYPED events Java reports VK_UNDEFINED as the key code, so in practice keyPressed
	// triggers handleKey. The listener is attached to the dialog, to each pane and to the tree, so
	// Escape and Enter work wherever the focus is.
	keyListener = new KeyListener() {
		public void keyReleased(KeyEvent ke) {
		}
		public void keyTyped(KeyEvent ke) {
			handleKey(ke);
		}
		public void keyPressed(KeyEvent ke) {
			handleKey(ke);
		}
	};
      addKeyListener(keyListener);
        JPanel leftPannel=new JPanel();
        GridBagLayout gridbag2=new GridBagLayout();
        GridBagConstraints g2=new GridBagConstraints();
        
        g2.fill=GridBagConstraints.HORIZONTAL;
        g2.anchor=GridBagConstraints.NORTH;
	g2.weighty=0.;
        leftPannel.setLayout(gridbag2);
        leftPannel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
        // Categories are collected in pane order and passed to the tree.
        String[] panesCategories=new String[pannes.length];
        for(int i=0;i<pannes.length;i++){
        	// Each pane gets its own grid row, and weighty 0 keeps the rows at their preferred
        	// height.
        	g2.gridy=i;
		// last pane -Do the glue thing
		if (i==pannes.length-1){
			g2.weighty=0.;
			// Only the last row takes extra vertical space, which keeps the earlier panes packed
			// at the top.
			g2.weighty=1.;
		}
        	gridbag2.setConstraints(pannes[i],g2);
        	leftPannel.add(pannes[i]);
        	// Gives each pane a reference to this dialog as its ChooserCallback parent.
        	pannes[i].setParent(this);
        	panesCategories[i]=pannes[i].getCategory();
	  	pannes[i].addEscapeListener(keyListener);

        }
        historyTree=new HistoryTree(history1, panesCategories,resources, this);
	historyTree.addKeyListener(keyListener); 
        JScrollPane scrollPane=new JScrollPane(historyTree);
        // The minimum width is half the tree's preferred width, with a height of 200, so the
        // divider cannot squeeze the tree below that.
        scrollPane.setMinimumSize(new Dimension(historyTree
	    .getPreferredSize().width/2, 200));
        JPanel rightPannel=new JPanel();
        rightPannel.setLayout(new BorderLayout() );
        JPanel sortPanel = new JPanel();
        sortPanel.setLayout(new GridLayout(1,2));
        sortPanel.add(new JLabel(getLabel(".tree.sort")));
        // The items are localized labels, and the chosen index is turned back into a sort method
        // by fromIndex, so the order of the labels must match the index order.
        final JComboBox sortList = new JComboBox(HistoryTree.SortMethod.getAllLocalizedLabels(resources));
        // Preselects the label of the tree's current sort, so that opening the dialog does not
        // change the order.
        sortList.setSelectedItem(historyTree.getSortLabel(resources));
        sortList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                historyTree.setSortMethod(HistoryTree.SortMethod.fromIndex(sortList.getSelectedIndex()));
            }
        });
        sortPanel.add(sortList);
        rightPannel.add(sortPanel, BorderLayout.SOUTH);
        rightPannel.add(scrollPane, BorderLayout.CENTER);
        rightPannel.setBorder(BorderFactory
	    .createTitledBorder(getLabel(".history")));
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPannel, rightPannel);
        splitPane.setOneTouchExpandable(true);
        // The split pane sits in row 1 with weights of 1 in both directions, so it takes all the
        // resizing, while the button row below has zero weights.
        g1.gridx = 0;
        g1.gridy = 1;
	g1.weighty=1.;
        g1.weightx = 1.; g1.fill = GridBagConstraints.BOTH;
    	g1.gridwidth = GridBagConstraints.REMAINDER;
        gridbag1.setConstraints (splitPane, g1);
        content.add (splitPane);

	// place the divider at the preferred width of the first pane
	splitPane.setDividerLocation(pannes[0].getPreferredSize().width);
	
        // Right-aligned, with 12 pixels between the encoding controls and the buttons.
        JPanel basePanel=new JPanel(new FlowLayout(FlowLayout.RIGHT,12,0));
        g1.gridwidth = GridBagConstraints.REMAINDER;
        g1.weightx = 0.; g1.weighty = 0.;
	g1.fill=GridBagConstraints.HORIZONTAL;
        g1.gridx = 0;
        g1.gridy = 2;
        gridbag1.setConstraints(basePanel,g1);
        content.add(basePanel);
        
	// The encodingBox exists only when this flag is true, and getEncoding and setEncoding check
	// the flag before they touch it.
	if(encodingEnabled){
 	  	basePanel.add(new JLabel(getLabel(".encoding")));
        	encodingBox=new JComboBox(Encodings2.getEncodings());
        	basePanel.add(encodingBox);
    		}
        // Mode 0 gives a Load label, mode 1 a Create label and mode 2 an OK label.
        switch (mode) {
            case 0:
                okButton = new JButton(getLabel(".load"));
                break;
            case 1:
                okButton = new JButton(getLabel(".create"));
                break;
            case 2:
                okButton = new JButton(getLabel(".ok"));
                break;
        }
	// The mnemonic is the first letter of the label, and it is skipped when the label is empty.
	if(okButton.getText()!=null&&okButton.getText().length()>0)
		okButton.setMnemonic(okButton.getText().charAt(0));
        okButton.addActionListener(this);
	okButton.setMinimumSize(okButton.getPreferredSize());
        basePanel.add(okButton);

        cancelButton = new JButton(getLabel(".cancel"));
        cancelButton.setMnemonic(getLabel(".cancel").charAt(0));
        cancelButton.addActionListener(this);
	cancelButton.setMinimumSize(cancelButton.getPreferredSize());
        basePanel.add(cancelButton);
	
		// Closing the window from its title bar behaves like Cancel.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel2();
		    }
		});
		
        // pack lays out the components, then setSize replaces the packed size with the requested
        // width and height.
        pack();
        Dimension d=new Dimension(width,height);
	setSize(d);
	
        if(parent!=null){
		Dimension parentSize=parent.getSize();
	    	Point parentLocation=parent.getLocation();
        	// Centers the dialog on its parent. For example, a parent at (100,50) of size 800x600
        	// with a 400x300 dialog gives (300,200).
        	setLocation(parentLocation.x+(parentSize.width-d.width)/2,
		    parentLocation.y+(parentSize.height-d.height)/2
		    );
		}
    }
    protected String getLabel(String s){
	// Builds the resource key by prefixing the suffix, for example ".load" becomes
	// "genericdiag.load".
	return resources.getResourceAsString("genericdiag"+s);
    }
    
    /**
     * Loads the entry selected in the history tree into the matching panes,
     * together with its CSS for category "2" entries.
     */
    public void confirm () {
    	// A null selection is passed on and ignored by processLoad.
    	HistoryInfo h=historyTree.getSelectedEntry();
    	processLoad(h);
    	// A category "2" entry also loads its CSS entry. getCss can return null, which processLoad
    	// ignores.
    	if(h!=null&&"2".equals(h.getCategory())){
    		processLoad(h.getCss(historyStore));
    		}
    }
    private void processLoad(HistoryInfo h){
    	if (debug)System.err.println("DIAG - ProcessLoad "+h);
    	if(h!=null){
	/**
	 * The file history chooser accepts all kinds of history objects, whether 
	 * DTD or XML, via the "loadHistory" protocol
	 */
	if(panes.length==1&&"0".equals(panes[0].getCategory())){
			// A single category "0" pane receives the entry whatever its category is.
			panes[0].loadHistory(h);
    	} else {
    	// Otherwise every pane of the same category receives the entry, and "1" and "2" entries
    	// also go to the "-1" panes. For example, with panes "2" and "-1", a "2" entry reaches
    	// both, while a "3" entry reaches neither.
    	for(int i=0;i<panes.length;i++){
    		if(
			panes[i].category.equals(h.getCategory())
    		||
    		(
		    ("2".equals(h.getCategory())
		     ||
		     "1".equals(h.getCategory()))
		    &&
		    "-1".equals(panes[i].getCategory())
    		)
			)
			panes[i].loadHistory(h);
    		}
    		return;
    		}
    	}
    }
    /**
     * Returns the first pane whose category matches, or null when none does.
     */
    protected BasePane findPane(String category){
    	for(int i=0;i<panes.length;i++)
    		if(panes[i].getCategory().equals(category))
    			return panes[i];
    	return null;
    	}
    protected void cancel2 () {
        succeeded = false;
        dispose();
    }
    protected void confirm2 () {
    	PaneErrorHandler xmlMsg=null,dtdMsg=null,cssMsg=null;
    	HistoryInfo xml=null,css=null;
    	// Cleared first, so that a failed check leaves the dialog open with no success recorded.
    	succeeded = false;
    	if(validateOnOk){
    	for(int i=0;i<panes.length;i++){	
		// Keeps the error handlers of the "2", "1" and "3" panes and the history info of the "2"
		// and "-1" panes. When several panes share a category, the last one wins.
		HistoryInfo h=panes[i].getHistoryInfo();
		if(debug)System.err.println("doOK panes["+i+"]="+panes[i]);
		if("2".equals(panes[i].getCategory())){
			xmlMsg=panes[i].getPaneErrorHandler();
			xml=h;
			}
		else if("1".equals(panes[i].getCategory())){
			dtdMsg=panes[i].getPaneErrorHandler();
			}
		else if("3".equals(panes[i].getCategory())){
			cssMsg=panes[i].getPaneErrorHandler();
			}
		else if("-1".equals(panes[i].getCategory())){
			css=h;
			}
		}
    	if(debug){
    		System.err.println("xmlMessage "+(xmlMsg==null?"NULL":xmlMsg.toString()));
    		System.err.println("dtdMessage "+(dtdMsg==null?"NULL":dtdMsg.toString()));
    		System.err.println("cssMessage "+(cssMsg==null?"NULL":cssMsg.toString()));
    		System.err.println("xmlInfo "+xml);		
    		System.err.println("extraInfo "+css);
    		}
    	// A source-view request from the "-1" pane succeeds as long as the category "2" pane has
    	// no error, even when the "1" or "3" panes have errors.
    	if(xmlMsg==null&&css!=null&&css.wantsToStartInSourceViewMode()){
    		succeeded=true;
    		}
    	else
    	if(dtdMsg==null&&xmlMsg==null&&cssMsg==null) {
    		succeeded = true;
    		} 		
    	else if(xmlMsg!=null){
    		succeeded=xmlMsg.show();
    	} else if(dtdMsg!=null) {
    		succeeded=dtdMsg.show();
    	} else if(cssMsg!=null) {
    		succeeded=cssMsg.show();
    	}
    	}
    	else {
    		// With validation off, OK always succeeds.
    		succeeded = true;
    		}
    	if(debug)
	    	System.err.println("success "+succeeded);
    	if(succeeded){
    		for(int i=0;i<panes.length;i++){
    			panes[i].setData();
    			panes[i].updateTime();
    			if("2".equals(panes[i].getCategory()))
    				xml=panes[i].getHistoryInfo();
    			}
    		// The local-copy and source-view choices made in the "-1" pane are copied onto the
    		// category "2" entry that setData has just put in place.
    		if(xml!=null&&css!=null){
    			xml.setWorkOnLocalCopy(css.wantsLocalCopy());
    			xml.setStartInSourceViewMode(css.wantsToStartInSourceViewMode());
    			}
		dispose();
		historyStore.save();
		}
    	//else: do nothing! leave HistoryChooser open!
        }

    /**
     * Make sure that the correct actions are taken based upon the button
     * clicked.
     */
    public void actionPerformed (ActionEvent e) {
        Object b = e.getSource();

        // The source is compared by identity with the two buttons, and any other source is
        // ignored.
        if (b == okButton)
            confirm2();
        else if (b == cancelButton)
            cancel2();
    }

    /**
     * Was the dialog box exited on <I>Ok</I> or <I>Cancel</I>?
     * @return whether the user pressed <I>OK</I> (true) or <I>Cancel</I>(false)
     */
    public boolean isSuccess () { return succeeded; }

    public String getEncoding(){
    	if(encodingEnabled)
	    return (String)encodingBox.getSelectedItem();
	else
	   return null;
    	}
    public void setEncoding(String s){
    	if(encodingEnabled)
    		encodingBox.setSelectedItem(s);
    	}
    
     private int mode;

    /**
     * Whether the input of the panes is checked when OK is pressed.
     */
    protected boolean validateOnOk;
    /**
     * When the store reports the entry as newly added, the tree gets a new node. Otherwise the
     * tree refreshes its node for the matching entry.
     */
    public void addHistory(HistoryInfo input){
	if(debug)System.err.println("diag.addHistory1 "+input.hashCode());
	if(historyStore.addEntry(input)){
			if(debug)System.err.println("diag.addHistory addInTree");
			historyTree.addEntry(input);
		} else {
			if (debug)System.err.println("diag.addHistory reloadTree");
			historyTree.updateEntry(input);
			}
	if(debug)System.err.println("diag.addHistory2 "+input.hashCode());
    	
	}
    public void cancel(){
    	confirm2();
    	}
    /**
     * Consuming the event keeps other listeners from acting on the same key.
     */
    public void handleKey(KeyEvent ke) {
    	if(ke.getKeyCode()==KeyEvent.VK_ESCAPE){
    		cancel2();
    		ke.consume();
    	} else if(ke.getKeyCode()==KeyEvent.VK_ENTER){
    		confirm2();
    		ke.consume();
    		}
    	}
    /**
     * Selects the entry in the tree, and a null entry is ignored.
     */
    public void updateHistory(HistoryInfo h){
    	if(h!=null)
    		historyTree.selectEntry(h);
    	}
    private String pendingSelection=null;
    public void setPendingSelection(String s){
    	pendingSelection=s;
    	}
    /**
     * The highlight is set only for the modal show, which blocks until dispose and then clears it.
     * pendingSelection itself is kept, so a later show highlights it again.
     */
    public void show(){
    	if(pendingSelection!=null)
    		historyTree.setHighlightSuffix(pendingSelection);
    	super.show();
    	historyTree.setHighlightSuffix((String)null);
    	}
}
