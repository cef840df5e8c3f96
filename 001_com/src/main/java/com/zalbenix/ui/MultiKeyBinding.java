/*
 * A text key binding that can hold a sequence of key strokes instead of one. It compares equal to
 * a single-key binding with the same action name when its array holds exactly that one stroke.
 */
package com.zalbenix.ui;

import com.zalbenix.utils.Encodings2;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * A <code>JTextComponent.KeyBinding</code> that allows for multiple keys to be bound
 * to a single <code>Action</code>.
 */
public class MultiKeyBinding extends JTextComponent.KeyBinding
{
	/**
	 * When non-null this replaces the inherited key, which the array constructor leaves null;
	 * equals then ignores key on this side.
	 */
	public KeyStroke[] strokes;
	
	public MultiKeyBinding()
	{        
		super(null,null);
    }
    
    public MultiKeyBinding(KeyStroke[] strokes, String actionName) 
    {
        super(null, actionName);
        this.strokes = strokes;
    }
    
	public MultiKeyBinding(KeyStroke key, String actionName)
	{
		super(key,actionName);
	}
	
	public boolean equals(Object o)
	{
		if ( o instanceof MultiKeyBinding )
		{
			MultiKeyBinding binding = (MultiKeyBinding) o;
			if ( actionName == null )
			{
				if ( binding.actionName != null )
					return false;
			}
			else if ( ! actionName.equals( binding.actionName ) )
				return false;
			// Mixed case example: a binding with key Ctrl+S and no array equals one whose strokes
			// hold only Ctrl+S, given the same action name.
			if ( strokes == null )
			{	
				if ( binding.strokes == null )
					return key == null && binding.key == null || key != null  && key.equals( binding.key );
				return binding.strokes.length == 1 && 
					(key == null  && binding.strokes[0] == null || key != null && key.equals( binding.strokes[0] ) ) ;
			}
			else if ( binding.strokes != null )
			{
				return Encodings2.arraysEqual( strokes, binding.strokes);
			}
			else
				return strokes.length == 1 && // but binding.strokes is null here.
					(binding.key == null && strokes[0] == null || binding.key != null && binding.key.equals( strokes[0] ) );
				
		}
		
		return false;
	}
    
    public String toString()
    {
        if (strokes == null)
        {
            return "key=" + key + ", actionName=" + actionName;
        }
        else
        {
            // For a two-stroke array the result reads key0=..., key1=..., actionName=... in that
            // order.
            StringBuffer buff = new StringBuffer();
            for (int counter = 0; counter < strokes.length; counter++)
            {
                buff.append("key");
				buff.append(counter);
				buff.append('=');
				buff.append(strokes[counter]);
				buff.append(", ");
            }
            buff.append("actionName=");
			buff.append(actionName);
			
            return buff.toString();
        }
    }
}
