package com.zalbenix.dialogs;

import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Base for settings dialogs. It supplies the OK/Cancel bar and Escape handling, and subclasses
 * supply the central panel and the apply, save and validate steps.
 */
public abstract class AbstractSettingsDialog extends JDialog implements LocaleListener, UILafActionListener {

	public static final String PREFERENCES_DIALOGTITLE = "preferences.dialogtitle";
	public static final String PREFERENCES_OKBUTTON = "preferences.okbutton";
	public static final String PREFERENCES_CANCELBUTTON = "preferences.cancelbutton";
	public static final Insets DEFAULT_INSETS = new Insets(5, 5, 5, 5);
	public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	public static final String EMPTY_STRING = "";

	protected JButton ok_jbutton;
	protected JButton cancel_jbutton;
	/**
	 * This class only ever resets the flag to false, on Cancel or Escape.
	 */
	protected boolean isChanged;


	public AbstractSettingsDialog(Frame owner, String title, boolean modal) {

		super(owner, title, modal);

		//Build upper UI panel
		//The subclass role: provide your stuff
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
		// Runs from this constructor, before subclass field initializers, so subclass fields are
		// still unset inside constructUpperPanel.
		Component comp = constructUpperPanel();
		getContentPane().add(comp, BorderLayout.CENTER);

		addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke)
			{
				if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
					isChanged = false;
					dispose();
				}
			}
		});
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isChanged = false;
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		//build the UI before pack(), otherwise the window stays blank
		pack();

		setLocationRelativeTo(owner);
		// Also runs before subclass field initializers have run.
		setHelpInfo();
	}


	//Common Impl: Ok/Cancel buttons
	JPanel createButtonPanel() {
		JPanel tmpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 4));

		// Created with no text.
		ok_jbutton = new JButton();
		ok_jbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Invalid settings keep the dialog open. Settings are applied before they are
				// saved, so the save sees the applied values.
				if (isAllValid() ) {
					//OK Button: apply settings
					applySettings();
					//Write settings
					saveProperties();
					dispose();
				}
			}
		});
		tmpPanel.add (ok_jbutton);

		// add the cancel button
		cancel_jbutton = new JButton();
		cancel_jbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				//Cancel push=>isChanged=false
				isChanged = false;
				dispose();
			}
		});
		tmpPanel.add(cancel_jbutton);

		tmpPanel.setBorder(BorderFactory.createEtchedBorder() );
		return tmpPanel;
	}



//UILafActionListener Interface's methods
	public void beforeLAFAction(){
	}

	public void afterLAFAction(){
		//GUI: Set all components to new look-and-feel
		SwingUtilities.updateComponentTreeUI(this);
		this.validate();
		// Repacks because the sizes under the new look-and-feel can differ.
		pack();
	}


//protected methods/abstracts which Subclasses may care
	//Daughter classes have to provide their impl.
	abstract protected JComponent constructUpperPanel();

	//LocaleListener
	public abstract void localeChanged(LocaleEvent e);

	//Common Impl: set corresponding texts when locale changed
	abstract protected void setLocalizedResources();

	//Common Impl: make context-sensitive help available
	abstract protected void setHelpInfo();

	//Common Impl:
	abstract protected void disableHelpInfo();

	//Common Impl: initialize the settings
	public abstract void initSettings();

	//Common Impl: apply the settings from UI component
	abstract protected void applySettings();

	//Save the properties
	abstract protected void saveProperties();

	//check if the settings are all approperiate
	abstract protected boolean isAllValid();

	public boolean isChanged(){
		return isChanged;
	}
}
