package com.zalbenix.xmleditor.pluginsupport;

import com.zalbenix.share.scripting.OutputHandler;
import com.zalbenix.share.scripting.ScriptingException;
import com.zalbenix.xmleditor.plugin.FeatureManager;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;

/**
 * Wraps a BSFManager. It declares the "XMLEditor" and "out" beans, registers only languages whose
 * engine loads, and routes results and errors to the output handlers.
 */
public class ScriptingManager {
	protected BSFManager scriptManager;
	
	protected Vector languages = new Vector();
	/*
	 * Scripting component responsible for sending
	 * scripting results and exceptions out to the
	 * registered output handlers
	 */
	protected OutDispatcher outDispatcher;

	/*
	 * List of objects that receive the results of
	 * the scripting evaluations.
	 */
	protected Vector outputHandlers = new Vector();
	
	/*
	 * Bean names that the ScriptingManager references
	 */
	protected String beanNames[] = new String[] {"XMLEditor", "out"};
	
	public ScriptingManager() {
		scriptManager = new BSFManager();

		// Register any "beans" that are needed
		declareBean("XMLEditor", new PluginSupport(new FeatureManager()));
		
		// Declare the output dispatcher as a bean
		outDispatcher = new OutDispatcher();
		// The dispatcher must be assigned before any evaluate or execute. Scripts reach this same
		// object through the bean "out".
		declareBean("out", outDispatcher);
		
		loadLanguages();
	}
	
	public String languageFromFilename(String filename){
		try{
			return BSFManager.getLangFromFilename(filename);
		}catch(BSFException e){
			return null;
		}
	}
	
	public Vector getRegisteredLanguages(){
		return this.languages;
	}
	
	public void loadLanguages(){
		try{
			// Each entry maps a language name to "engineClass, ext1|ext2". For example, "a.Engine,
			// js|javascript" gives the extensions "js" and "javascript".
			ResourceBundle  resources = ResourceBundle.getBundle(
                                             "org.apache.bsf.Languages");
			for (Enumeration e=resources.getKeys(); 
					e.hasMoreElements();){
				String key = (String)e.nextElement();
				String value = resources.getString(key);
				
				System.err.println("key=" + key + ", value=" + value);
				
				// the xslt engine is skipped
				if("xslt".equals(key)) continue;
				
				StringTokenizer tokens = new StringTokenizer(value, ",");

				// A value without a comma throws NoSuchElementException here. That ends the whole
				// loop, so later entries are never registered.
				tokens.nextToken(); // engine class name, not used
				String extensions = tokens.nextToken();
				
				
				StringTokenizer extensionToks = new StringTokenizer(extensions, "|");
				String ext[] = new String[extensionToks.countTokens()];
				for(int i=0; extensionToks.hasMoreTokens(); i++) 
					ext[i] = extensionToks.nextToken().trim();
				try {	
					// Verify if the engine loads...
					scriptManager.loadScriptingEngine(key);


					this.languages.addElement(key);
					System.err.println("Added language " + key + " to scripting manager.");					
				}catch(Exception excp) {
					// languages whose engine cannot be loaded are skipped
				}
			}
		}catch(NoSuchElementException e){
			e.printStackTrace();
			System.err.println("Syntax error in Languages resource bundle");
		}catch(MissingResourceException ex){
			ex.printStackTrace();
			System.err.println("Initialization error: " + ex.toString());
		}
	}
	
	/*
	 * Handling the beans available through the ScriptingManager:
	 * ----------------------------------------------------------
	 */
	
	public void declareBean(String name, Object bean) {
		try{
			// A null bean throws NullPointerException here. It is caught and only printed.
			scriptManager.declareBean(name, bean, bean.getClass());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/*
	 * Wrapper methods for common script actions:
	 * ------------------------------------------
	 */

	public synchronized Object evaluate(Object bean, String text) throws ScriptingException {
		// evaluate and execute are synchronized on the manager, so scripts run one at a time.
		// Every handler receives the result before it is returned. BSF errors are wrapped,
		// dispatched, then thrown.
		try{
			Object res = scriptManager.eval(text,
			               "Evaluation buffer",0,0, bean);
			outDispatcher.dispatchResult(res);

			return res;
		}catch(BSFException e){
			ScriptingException e2 = new ScriptingException(
					e.getReason(), e.getMessage(), e);
			outDispatcher.dispatchException(e2);

			throw e2;
		}	
	}
	
	public synchronized void execute(Object bean, String text) throws ScriptingException {
		try{
			// Unlike evaluate, execute dispatches only exceptions, never a result.
			scriptManager.exec(text,
			               "Evaluation buffer",0,0, bean);		           
		}catch(BSFException e){
			ScriptingException e2 = new ScriptingException(
					e.getReason(), e.getMessage(), e);
			outDispatcher.dispatchException(e2);

			throw e2;
		}	
	}
	
	
	/*
	 * Inner class used and accessed by the scripting plugIns:
	 * --------------------------------------------------------
	 */
	
	public class OutDispatcher{
		
		public Object result;
		public ScriptingException exception;
		
		private final ScriptingManager owner = ScriptingManager.this; 
		
		public OutDispatcher(){
			result = null;
			exception = null;
		}
		
		public void dispatchResult(Object result){
			// Handlers are called in the order they were added.
			for(Enumeration ee = 
				owner.outputHandlers.elements();
				ee.hasMoreElements();
				)
				
				((OutputHandler)ee.nextElement())
					.evaluationResult(result);
		}
		
		public void dispatchException(ScriptingException s){
			for(Enumeration ee = 
				owner.outputHandlers.elements();
				ee.hasMoreElements();
				)
				
				((OutputHandler)ee.nextElement())
					.scriptingException(s);
		}

		/* what a script writes with out.print and out.println */
		public void print(Object o){
			for(Enumeration ee = owner.outputHandlers.elements(); ee.hasMoreElements();)
				((OutputHandler)ee.nextElement()).print(o);
		}

		public void println(Object o){
			for(Enumeration ee = owner.outputHandlers.elements(); ee.hasMoreElements();)
				((OutputHandler)ee.nextElement()).println(o);
		}
	}


	/*
	 * Functionality to support the handler-like model for
	 * dispatching the scripting results
	 * -------------------------------------------------
	 */
	public void addOutputHandler(OutputHandler oh){
		// Duplicates are kept, so a handler added twice is notified twice. Removal drops only the
		// first occurrence.
		this.outputHandlers.addElement(oh);
	}
	
	public void removeOutputHandler(OutputHandler oh){
		this.outputHandlers.removeElement(oh);
	}
}
