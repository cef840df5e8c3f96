/*
 * Accepts drag-and-drop onto a component and turns what is dropped into URL strings for a
 * DraggedURLListener. dragEnter, dragOver and dropActionChanged accept the user's action only
 * while one of six flavors is on offer. drop picks the first offered flavor in a fixed order,
 * reads the data and handles three shapes: a String that parses as a URL, an InputStream read as
 * lines of possible URLs, or a file list reduced to one URI. The debug flag only turns on console
 * tracing.
 */
package com.zalbenix.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.StringTokenizer;

import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.ReflectionDumper;

import org.apache.xerces.util.URI;

/**
 * Drop target listener that passes dropped URLs and readable files
 * on to a DraggedURLListener.
 */

public class DTListener implements DropTargetListener
{
    /**
     * When true, each callback prints tracing to standard output or standard error; it does not
     * change what is accepted or delivered.
     */
    boolean debug=false;
    /**
     * Receiver of dropped URLs; it may be null, in which case drops are still read and completed
     * but nothing is delivered.
     */
    private DraggedURLListener listener;

    public DTListener(DraggedURLListener listener)
    {
	this.listener=listener;
    }

    /**
     * Detaches the receiver; later drops still run through drop() but deliver nothing.
     */
    void clearListener()
    {
	listener=null;
    }
    private boolean isDragFlavorSupported(DropTargetDragEvent evt)
    {
	if(debug)
	{
	    System.err.println("isDataFlavorSupported("+evt+")");
	    DataFlavor[] df=evt.getCurrentDataFlavors();
	    System.err.println("there are "+df.length+" flavors");
	    for(int i=0; i<df.length; i++)
	    {
	        System.err.println("flavor: "+df[i]);
	    }
	}
	// Any one of the six flavors is enough; chooseDropFlavor2 tests the same set in order of
	// preference.
	return (evt.isDataFlavorSupported(DropTarget.listData)||
	    evt.isDataFlavorSupported(DropTarget.netsData)||
	    evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)||
	    evt.isDataFlavorSupported(DataFlavor.stringFlavor)||
	    evt.isDataFlavorSupported(DataFlavor.plainTextFlavor)||
	    evt.isDataFlavorSupported(DropTarget.textData));
    }
    private DataFlavor chooseDropFlavor2(DropTargetDropEvent evt)
    {
	if(debug)
	{
	    System.err.println("chooseDropFlavor("+evt+")");
	    DataFlavor[] df=evt.getCurrentDataFlavors();
	    System.err.println("there are "+df.length+" flavors");
	    for(int i=0; i<df.length; i++)
	    {
	        System.err.println("flavor: "+df[i]);
	    }
	}
	// Preference order: the DropTarget listData and netsData flavors, then the Java file list,
	// string, plain text and DropTarget textData; null means none is offered and drop() rejects.
	if (evt.isDataFlavorSupported(DropTarget.listData))
	return DropTarget.listData;
	else if (evt.isDataFlavorSupported(DropTarget.netsData))
	return DropTarget.netsData;
	if (evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
	  return DataFlavor.javaFileListFlavor;
	else if (evt.isDataFlavorSupported(DataFlavor.stringFlavor))
	  return DataFlavor.stringFlavor;
	else if (evt.isDataFlavorSupported(DataFlavor.plainTextFlavor))
	  return DataFlavor.plainTextFlavor;
	else if (evt.isDataFlavorSupported(DropTarget.textData))
	  return DropTarget.textData;
	else
	{
	    return null;
	}
    }
    private boolean isDragOk2(DropTargetDragEvent evt)
    {
	// Return whether data flavor found 
	if(debug)
	{
	    System.err.println("isDragOk("+evt+")");
	}
	return isDragFlavorSupported(evt);
    }
    public void dragEnter(DropTargetDragEvent evt)
    {
	if(debug)
	{
	    System.out.println("dtlistener dragEnter");
	}
	// Accepting with the event's own drop action keeps the copy or move choice the user made.
	if(!isDragOk2(evt))
	{
	    if(debug) {System.out.println("enter not ok");}
	    evt.rejectDrag();
	}
	else
	{
	    if(debug) {System.out.println("dt enter: accepting "+evt.getDropAction());}
	    evt.acceptDrag(evt.getDropAction());
	}
    }
    public void dragOver(DropTargetDragEvent evt)
    {
	if(debug)
	{
	    System.err.println("dragOver("+evt+")");
	}
	if(!isDragOk2(evt))
	{
	    evt.rejectDrag();
	}
	else
	{
	    evt.acceptDrag(evt.getDropAction());
	}
    }
    public void dropActionChanged(DropTargetDragEvent evt)
    {
	if(debug)
	{
	    System.err.println("dropActionChanged("+evt+")");
	}
	if(!isDragOk2(evt))
	{
	    evt.rejectDrag();
	}
	else
	{
	    evt.acceptDrag(evt.getDropAction());
	}
    }
    public void dragExit(DropTargetEvent evt)
    {
	if(debug) 
	{
	    System.err.println("dragExit("+evt+")");
	}
    }
    public void drop(DropTargetDropEvent evt)
    {
	if(debug)
	{
	    System.err.println("drop("+evt+")");
	}
	DataFlavor d=chooseDropFlavor2(evt);
	if(debug)
	{
	    ReflectionDumper.dump(evt.getTransferable());
	}
	if(d==null)
	{
	    if(debug)
	    {
		System.err.println("No flavor match found");
	    }
	    evt.rejectDrop();
	    return;
	}
	else if (debug)
	{
	    System.err.println("Chosen data flavor is "+d.getMimeType());
	}
	Object data=null;
	try
	{
	    // The drop is accepted before getTransferData is called; a null result is turned into an
	    // exception so that every failure reaches one handler, which ends the drop as failed.
	    evt.acceptDrop(evt.getDropAction());
	    Transferable tr=evt.getTransferable();
	    data=tr.getTransferData(d);
	    if(data==null)
	    {
		throw new NullPointerException();
	    }
	}
	catch(final Throwable th)
	{
	    if(debug)
	    {
		System.err.println("Couldn't get transfer data: "+th.getMessage());
	    }
	    // The stack trace is printed even when debug is off.
	    th.printStackTrace();
	    evt.dropComplete(false);
	    return;
	}
	if(debug)
	{
	    System.out.println("Got data: "+data.getClass().getName());
	}
	if(data instanceof String)
	{
	    String s=(String)data;
	    if(debug)
	    {
	        System.err.println("received as string: "+s);
	    }
	    try
	    {
		// The URL object is thrown away: it is built only to check the syntax, and a malformed
		// string is ignored while the drop still completes as successful.
		new URL(s);
		if(listener!=null)
		{
		    listener.draggedURL(s);
		}
	    }
	    catch(MalformedURLException e)
	    {
		//ignore
	    }
	}
	else if(data instanceof InputStream)
	{
	    InputStream in=(InputStream)data;
	    Reader reader=null;

	    try
	    {
		// Bytes are decoded as ASCII, falling back to the platform default charset if that charset
		// name is not supported.
		reader=new InputStreamReader(in, "ascii");
	    }
	    catch (UnsupportedEncodingException e)
	    {
		reader=new InputStreamReader(in);
	    }
	    int c;
	    StringBuffer sb=new StringBuffer();
	    c=-1;
	    try
	    {
		while((c=reader.read())>=0)
		{
		    if(debug) {System.err.println("read: "+c);}
		    // NUL characters are skipped, so a stream padded or separated with zero bytes still
		    // yields readable text.
		    if(c!=0)
		    {
	    	    	sb.append((char)c);
		    }
		}
		if(debug) {System.err.println("total: "+sb.toString());}
	    }
	    catch(IOException e)
	    {
		if(debug) {System.err.println("cannot read"+e);}
		evt.dropComplete(false);
	    	return;
	    }
	    finally
	    {
		try
		{
		    // reader is always set here, since both branches above assign it.
		    reader.close();
		}
		catch(IOException ioe)
		{
		    //ignore
		}
	    }
	    // Splitting on CR and LF skips empty lines; each remaining line that parses as a URL is
	    // delivered, so one drop can produce several draggedURL calls.
	    StringTokenizer st=new StringTokenizer(sb.toString(), "\n\r");
		//probably receiving a URL
	    while(st.hasMoreTokens())
	    {
		String s=st.nextToken();
		if(debug)
		{
		    System.err.println("token: "+s);
		}
		boolean ok=true;
		try
		{
		    URL url=new URL(s);
		}
		catch(MalformedURLException e)
		{
		    ok=false;
		}
		if(ok)
		{
		    if(listener!=null)
		    {
			listener.draggedURL(s);
		    }
		}
	    }
	}
	else if(data instanceof List)
	{
	    List list=(List)data;
	    if(debug)
	    {
		System.out.println("drop: gor a file list of length "+list.size());
		for(int i=0; i<list.size(); i++)
		{
		    File f=(File)list.get(i);
		    System.err.println(f.getAbsolutePath());
		}
	    }
	    // Stops at the first file that exists, is readable and converts to a URI; files that fail
	    // any of these are skipped, and if none pass the drop still completes as successful.
	    for(int i=0; i<list.size(); i++)
	    {
		File f=(File)list.get(i);
		if(f.exists() && f.canRead())
		{
		    if(debug)
		    {
	    		System.err.println(f.getAbsolutePath());
		    }
		    try
		    {
			URI uri=FileUtils.toUri(f);
			if(listener!=null)
			{
			    listener.draggedURL(uri.toString());
			}
			break;
		    }
		    catch(org.apache.xerces.util.URI.MalformedURIException mue)
		    {
			//ignore
		    }
		}
	    }
	}
	else
	{
	    // Any other data type ends the drop as failed.
	    if(debug)
	    {
		System.out.println("drop: rejecting");
	    }
	    evt.dropComplete(false);
	    return;
	}
	// Reached for all three handled shapes, even when no URL was delivered.
	evt.dropComplete(true);
    }
}
