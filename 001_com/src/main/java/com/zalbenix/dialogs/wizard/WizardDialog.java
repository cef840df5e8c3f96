package com.zalbenix.dialogs.wizard;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.IconCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * <P>A Wizard-style dialog.
 *
 * <P>This dialog displays several {@link WizardPage WizardPages} sequentially,
 * providing the user with "Next", "Previous" and "close" buttons to move
 * (navigate) between the pages.
 *
 * <P>Subclasses should:
 * <OL>
 *   <LI> create instances of their own {@link WizardPage} implementations.
 *        They are free to do this as they wish, eg. dynamically as the dialog
 *        is running, or in advance in the constructor, or a mixture.
 *        In any case, the pages are
 *        added to the wizard by means of calls to {@link #addPage addPage}.
 *       
 *   <LI> implement the abstract methods {@link #widthKey widthKey} and
 *        {@link #heightKey heightKey}. These should return the names of the
 *        "width" and "height" properties used to (re)store the wizard
 *        dimensions if it is saved and restored between invocations of the
 *        program. One of the constructors
 *        {@link #WizardDialog(Frame,ResourcesSource,PropertiesSource,String,boolean) #1} 
 *        or {@link #WizardDialog(Dialog,ResourcesSource,PropertiesSource,String,boolean) #2} should be called.
 * </OL>
 *
 * <P>The following resources keys are used by this dialog.
 * For resources, see {@link ResourcesSource}):
 * <Ul>
 *  <Li> "fix.element.wizard.next.button" - the label of the "next" button
 *  <Li> "fix.element.wizard.previous.button" - the label of the "previous" button
 *  <Li> "fix.element.wizard.quit.button" - the label of the "close" button
 * </Ul>
 *
 *
 * @see WizardPage
 *
 */
public abstract class WizardDialog extends JDialog{

  // protected:

  protected Component parent = null;
  protected ResourcesSource resources;
  protected PropertiesSource properties;

  // Currently visible component
  protected JPanel contentPanel;
  protected TitledBorder contentBorder;

  // Page labels and detailed description
  protected JPanel stepsPanel;
  protected JTextArea descriptionArea;
  protected TitledBorder descriptionBorder;

  // Buttons
  protected JButton nextButton;
  protected JButton previousButton;
  protected JButton quitButton;

  // State
  protected Vector pages = new Vector();
  /**
   * -1 means no page is shown. It is only set by showPage and, briefly, by findFirstIndex.
   */
  protected int currentIndex = -1;

  protected Border highlightBorder;
  protected Border plainBorder;

  // Property names under which the dialog size is stored

  protected abstract String widthKey();
  protected abstract String heightKey();

  //////////////////////////////////////////////////////////////////////
  // Internal methods for navigation

  protected int findPreviousIndex(){
    // Walks back from the current page, skipping pages whose isApplicable is false. Each page
    // passed over, including skipped ones, must allow moving back, or -1 is returned. Also -1 when
    // nothing is shown or the start is reached.
    int idx = currentIndex;

    WizardPage page = getPage(idx);
    while (page != null){
      if (!page.isPreviousAllowed()) return -1;
      idx--;
      page = getPage(idx);
      if (page == null) return -1;
      if (page.isApplicable()) return idx;
    }
    return -1;
  }

  protected int findNextIndex(){
    // Mirror of findPreviousIndex: every page passed must allow next. -1 at the end, when blocked,
    // or when no page is current.
    int idx = currentIndex;

    WizardPage page = getPage(idx);
    while (page != null){
      if (!page.isNextAllowed()) return -1;
      idx++;
      page = getPage(idx);
      if (page == null) return -1;
      if (page.isApplicable()) return idx;
    }
    return -1;
  }

  protected int findFirstIndex(){
    WizardPage page = getPage(0);
    if (page == null) return -1;
    if (page.isApplicable()) return 0;

    // Borrows findNextIndex by pretending page 0 is current. currentIndex must go back to its old
    // value so the following showPage hides only the page actually shown, never page 0.
    int savedIndex = currentIndex;
    currentIndex = 0;
    int idx = findNextIndex();
    currentIndex = savedIndex;

    return idx;
  }

  // Button handlers; called when the user presses the buttons
  // eg. "next" calls this one

  protected void goPrevious(){
    int idx = findPreviousIndex();
    if (idx != -1) showPage(idx);
  }

  protected void goNext(){
    int idx = findNextIndex();
    if (idx != -1) showPage(idx);
  }

  protected void quit(){
    // Closing goes through dispose, so the dialog size is saved on quit too.
    dispose();
  };

  //////////////////////////////////////////////////////////////////////
  // Main interface between this WizardDialog and the WizardPages

  protected void setDescription(String text){
    descriptionArea.setText(text);
  }

  protected void showPage(int idx){
    // The old page is detached and onHide is called before currentIndex changes. Otherwise the
    // outgoing page could not be found any more.
    WizardPage page = getPage(currentIndex);
    if (page != null){
      contentPanel.remove(page.getPanel());
      page.getLabel().setBorder(plainBorder);
      page.onHide();
    }

    contentBorder.setTitle("");

    // An index out of range leaves no current page. Both navigation buttons are then disabled and
    // the content area stays empty.
    currentIndex = idx;
    page = getPage(currentIndex);
    if (page == null){
      updateButtons();
      return;
    }

    contentPanel.add(page.getPanel(), BorderLayout.CENTER);
    page.onShow();
    page.getLabel().setBorder(highlightBorder);

    contentBorder.setTitle(page.getTitle());
    setDescription(page.getDescription());
    updateButtons();

    // Swapping children of a visible panel needs revalidate, or the new page may not be laid out.
    contentPanel.revalidate();
    repaint();
  }

  //////////////////////////////////////////////////////////////////////
  // Helper for use by subclasses (to create WizardPages)

  protected JLabel createPageLabel(String name){
    JLabel label = new JLabel(name);
    label.setIcon(IconCache.getInstance().
		  getIcon("/images/FingerRight.gif"));
    return label;
  }

  //////////////////////////////////////////////////////////////////////
  // Gui stuff

  public WizardDialog(Frame parent,
		      ResourcesSource resources,
		      PropertiesSource properties,
		      String titleKey,
		      boolean modal){
    // resources must be non-null here, as the title lookup runs before any field is set.
    super(parent, resources.getResourceAsString(titleKey), modal);

    this.parent = parent;
    this.resources = resources;
    this.properties = properties;
    buildUi();
  }

  public WizardDialog(Dialog parent,
		      ResourcesSource resources,
		      PropertiesSource properties,
		      String titleKey,
		      boolean modal){
    super(parent, resources.getResourceAsString(titleKey), modal);

    this.parent = parent;
    this.resources = resources;
    this.properties = properties;
    buildUi();
  }

  protected void buildUi(){
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    // Top part of dialog

    // Content part of top part
    contentPanel = new JPanel(new BorderLayout());

    contentBorder = new TitledBorder("");
    contentPanel.setBorder(BorderFactory.createCompoundBorder
		  (BorderFactory.createLoweredBevelBorder(),
		   contentBorder));
    contentPane.add(contentPanel, BorderLayout.CENTER);

    // Description area below the page content
    descriptionArea = new JTextArea();
    descriptionBorder = new TitledBorder("");
    descriptionArea.setBorder(descriptionBorder);
    descriptionArea.setEditable(false);
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    descriptionArea.setBackground(Color.cyan);
    JScrollPane descriptionScroll = new JScrollPane(descriptionArea);
    contentPanel.add(descriptionScroll, BorderLayout.SOUTH);

    // Layout control pseudo-panel of top part (left edge)
    JPanel startPanel = buildSidebar();
    contentPane.add(startPanel, BorderLayout.WEST);

    // Bottom part
    JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    contentPane.add(bottomPanel, BorderLayout.SOUTH);

    previousButton = new JButton();
    bottomPanel.add(previousButton);
    previousButton.addActionListener( new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  goPrevious();
	}});
    previousButton.setText
      (getResourceString("fix.element.wizard.previous.button"));
    previousButton.setIcon
      (IconCache.getInstance().getIcon("/images/Left.gif"));

    nextButton = new JButton();
    bottomPanel.add(nextButton);
    nextButton.addActionListener( new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  goNext();
	}});
    nextButton.setText(getResourceString("fix.element.wizard.next.button"));
    nextButton.setIcon
      (IconCache.getInstance().getIcon("/images/Right.gif"));

    quitButton = new JButton();
    bottomPanel.add(quitButton);
    quitButton.addActionListener( new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  quit();
	}});
    quitButton.setText(getResourceString("fix.element.wizard.quit.button"));
    quitButton.setIcon
      (IconCache.getInstance().getIcon("/images/exit.gif"));

    Insets insets = new Insets(2,2,2,2);
    // Both borders take the same 2-pixel insets, so a label keeps its size when highlighted. Each
    // border adds 4 pixels to its width and height.
    highlightBorder = BorderFactory.createMatteBorder
    (insets.top, insets.left, insets.bottom, insets.right, Color.gray);
    plainBorder = BorderFactory.createEmptyBorder
    (insets.top, insets.left, insets.bottom, insets.right);

  }

  protected JPanel buildSidebar(){
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    // Zero rows means a single column that grows by one row per added page label.
    stepsPanel = new JPanel(new GridLayout(0,1));
    panel.add(stepsPanel, BorderLayout.NORTH);

    return panel;
  }

  ///////////////////////////////////////////////////////////////////
  // Methods for subclasses
  // (to get access to the pages, to know which page is current, __)

  protected void addPage(WizardPage page){
    // Pages are navigated and listed in the sidebar in the order they are added.
    pages.addElement(page);

    JLabel label = page.getLabel();
    stepsPanel.add(label);
  }

  protected WizardPage currentPage(){
    return getPage(currentIndex);
  }

  protected WizardPage getPage(int i){
    // Any out-of-range index, including -1, gives null. Callers use this as the end-of-pages and
    // no-page signal.
    if (i < 0 || i > pages.size()-1) return null;
    return (WizardPage)(pages.elementAt(i));
  }

  ///////////////////////////////////////////////////////////////////
  // Update buttons: enable only if applicable + not yet at end/start

  protected void updateButtons(){
    WizardPage page = currentPage();
    if (page == null){
      previousButton.setEnabled(false);
      nextButton.setEnabled(false);
    }
    else{
      // Only index bounds and the current page's flags are checked, not whether an applicable page
      // lies beyond. So a button can be enabled while goNext or goPrevious finds no target and
      // does nothing.
      previousButton.setEnabled
	    (currentIndex > 0 && page.isPreviousAllowed());
      nextButton.setEnabled
	    (currentIndex < pages.size()-1  && page.isNextAllowed());
    }
  }

  ///////////////////////////////////////////////////////////////////
  // Overriding Dialog.show() to tune stuff just before showing

  public void show(){
    System.err.println("AbstractWizard.show()");
    // Sized here, once the subclass has added its pages: without a stored size, the preferred
    // size with the largest applicable page shown, so that each page shows whole.
    Dimension dim = loadSize();
    if (dim == null){
      dim = getPreferredSize();
      for (int i = 0; i < pages.size(); i++){
        if (!getPage(i).isApplicable()) continue;
        showPage(i);
        Dimension size = getPreferredSize();
        dim.setSize(Math.max(dim.width, size.width), Math.max(dim.height, size.height));
      }
      // No page is shown again, so the last one measured is taken off before the first is shown.
      showPage(-1);
    }
    setSize(dim);
    if (parent!=null) setLocationRelativeTo(parent);
    // The first applicable page is chosen at show time, so pages added after construction still
    // count. Nothing is shown if none applies.
    int idx = findFirstIndex();
    System.err.println("  first=" + idx);
    if (idx != -1){
      showPage(idx);
    }
    super.show();
  }

  public void dispose(){
    // The size is read before super.dispose releases the window.
    saveSize();
    super.dispose();
  }

  ///////////////////////////////////////////////////////////////////
  // Accessing preferences

  protected Dimension loadSize(){
    // A null properties source disables size saving and restoring.
    if (properties == null) return null;

    // -1 for either key means no stored size, and both are needed to restore one.
    int width = properties.getPropertyAsInt(widthKey());
    int height = properties.getPropertyAsInt(heightKey());

    if (width != -1 && height != -1){
      return new Dimension(width, height);
    }
    else{
      return null;
    }
  }

  protected void saveSize(){
    if (properties == null) return;

    Dimension size = getSize();
    properties.setProperty(widthKey(), new Integer(size.width));
    properties.setProperty(heightKey(), new Integer(size.height));
  }

  //////////////////////////////////////////////////////////////////////

  protected String getResourceString(String key) {
    return resources.getResourceAsString(key);
  }
}
