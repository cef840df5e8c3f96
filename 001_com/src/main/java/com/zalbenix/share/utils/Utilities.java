package com.zalbenix.share.utils;

import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.Base64Codec;
import com.zalbenix.utils.CommandExecutor;
import com.zalbenix.utils.NamedThread;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 *  <p>A set of miscellaneuous methods that we frequently use.</p>
 *
 */
public class Utilities
{

    /**
     *
     *  Utility methods
     *
     */


    /**
     *
     *  <p>Convert an inputstream to an byte array at a background thread.</p>
     *
     *  @param  oStream             The stream to read.
     *  @param  waiter              The instance that is waiting for the bytes.
     *
     */
    public static void      queueByteArray(
                                        final InputStream   oStream,
                                        final ByteWaiter    waiter          )
    {
        //
        //  The runnable that handles the queueByteArray in the background.
        //
        final Runnable      runner;
        //
        //  Create the background runnable.
        //
        runner = new Runnable(
                            )
                        {

                            public void         run(
                                                    )
                            {
                                // The finally below always runs. It gives back this loader's slot
                                // and pulls the next queued task, even when reading or the waiter
                                // throws. Without it, a failed load would hold one of the five
                                // slots for good and the queue could stall.
                                try
                                {

                                    // Declared final so the nested Runnable below can capture it.
                                    final byte              bytes[];

                                    // A null stream yields null bytes, which still reach the
                                    // waiter through invokeLater below. Any Throwable thrown here,
                                    // not only an IOException, goes to the catch instead. There
                                    // the waiter also gets null through invokeLater, on the
                                    // Swing event thread.
                                    bytes = inputStreamToByteArray(
                                                    oStream
                                                                  );

                                    //
                                    //  Give the bytes to the waiter.
                                    //
                                    SwingUtilities.invokeLater(
                                                new Runnable(
                                                            )
                                                        {

                                                            public void     run(
                                                                                )
                                                            {
                                                                // Runs later on the Swing event thread. By then the
                                                                // finally has usually already released this loader's
                                                                // slot, so the waiter can be called after the next
                                                                // loader has started.
                                                                waiter.bytesAreReady(
                                                                        bytes
                                                                                          );
                                                            }

                                                        }       );
                                }
                                catch (Throwable        jfe)
                                {
                                    //
                                    //  Could not load the stream; return null.
                                    //
                                    SwingUtilities.invokeLater(
                                                new Runnable(
                                                            )
                                                        {

                                                            public void     run(
                                                                                )
                                                            {
                                                                waiter.bytesAreReady(
                                                                        null
                                                                                          );
                                                            }

                                                        }       );
                                }
                                finally
                                {
                                    //
                                    //  Prepare for starting the next loader.
                                    //
                                    synchronized (  queue   )
                                    {
                                        //
                                        //  The loader is almost ready.
                                        //
                                        activeLoaders--;
                                    }

                                    //
                                    //  Start the next background loader.
                                    //
                                    startNextLoader();
                                }
                            }

                        }       ;

        //
        //  Put the runnable in the queue needed for doing its stuff.
        //
        synchronized (  queue   )
        {
            // The task is queued first and then a start is attempted. If all five slots are busy,
            // it simply waits until a finishing loader calls startNextLoader again.
            queue.addElement(
                        runner
                                  );
        }

        //
        //  Start the next loader if the queue has room.
        //
        startNextLoader();
    }

    /**
     *
     *  <p>Start the first loader in the queue if the max number of
     *     loaders hasn't been reached.</p>
     *  
     */
    private static void startNextLoader(
                                )
    {
        //
        //  Check if the next loader can be started.
        //
        synchronized(   queue   )
        {
            // At most five loaders run at once; a sixth task stays queued until one of them
            // decrements activeLoaders. The size test, the limit test and the removal all happen
            // under the same lock on queue. This keeps the loader threads and new callers from
            // starting one task twice or going past five.
            if (
                queue.size() > 0
               &&
                activeLoaders < 5
               )
            {
                //
                //  The runnable to run in the background.
                //
                final Runnable  task;
                //
                //  Start the next thread in the background.
                //
                task = (Runnable)queue.elementAt(0);
                // Tasks always leave from the head, so they start in the order they were queued.
                queue.removeElementAt(
                                0
                                          );
                // The count goes up before the thread starts, so a caller racing in sees the slot
                // as taken. The name suffix is the count after the increment, 1 to 5, so two live
                // threads can carry the same name.
                activeLoaders++;
                (new NamedThread(
                            task,
                            "QueuedImageLoader-"+activeLoaders
                                 )
                                 ).start(
                                            );
            }
        }
    }


    /**
     *
     *  <p>Convert a url to an InputSource.</p>
     *
     *  @param  url                 The URL to create an input source for.
     *  @param  entityResolver      The instance to resolve the resource defined by the URL.
     *
     *  @return     The input source; null, if the URL could not be resolved.
     *
     */
    public static InputSource       urlToInputSource(
                                        final String        url,
                                        final EntityResolver    entityResolver
                                    )
    {
        //
        //  The result of the procedure.
        //
        InputSource     result;

        // The url is passed as the system ID, the second argument of EntityResolver.resolveEntity.
        try
        {
            //
            //  Resolve the URL.
            //
            result = entityResolver.resolveEntity(
                            ""          ,
                            url
                                                 );
        }
        catch (Exception    e)
        {
            System.err.println(
                    "Exception while resolving "+url+": "+e
                              );
            // Every resolution failure ends up as null here, after a line on System.err. Callers
            // of urlToInputStream and urlToReader therefore get no exception from resolution
            // despite their throws clauses. A resolver that itself returns null also gives null
            // here.
            result = null;
        }

        return(
            result
            );                                                          //
                                                                        //  All done.
                                                                        //
    }



    /**
     *
     *  <p>Convert a url to an inputstream.</p>
     *
     *  @param  url                 The URL to create an inputstream for.
     *  @param  entityResolver      The instance to resolve the resource defined by the URL.
     *
     *  @return     The input stream.
     *
     */
    public static InputStream       urlToInputStream(
                                        final String        url,
                                        final EntityResolver    entityResolver
                                    )
        throws  SAXException,
                IOException
    {
        //
        //  The inputsource to get the stream from.
        //
        final
        InputSource     iSource;


        iSource = urlToInputSource(
                        url,
                        entityResolver
                          );

        // getByteStream is null when the resolved source carries only a character stream or only a
        // system ID. So null can come back even when resolution succeeded.
        return(
            (iSource == null ? null : iSource.getByteStream())
            );                                                          //
                                                                        //  All done.
                                                                        //
    }


    /**
     *
     *  <p>Convert a url to a reader.</p>
     *
     *  @param  url                 The URL to create a reader for.
     *  @param  entityResolver      The instance to resolve the resource defined by the URL.
     *
     *  @return     The reader.
     *
     */
    public static Reader            urlToReader(
                                        final String        url,
                                        final EntityResolver    entityResolver
                                    )
        throws  SAXException,
                IOException
    {
        //
        //  The inputsource to get the stream from.
        //
        final
        InputSource     iSource;


        iSource = urlToInputSource(
                        url,
                        entityResolver
                          );

        // getCharacterStream is null when the resolved source carries only a byte stream or a
        // system ID. So null can come back even when resolution succeeded.
        return(
            (iSource == null ? null : iSource.getCharacterStream())
            );                                                          //
                                                                        //  All done.
                                                                        //
    }



    /**
     *
     *  <p>Read a steam and convert it to a byte array.</p>
     *
     *  @param  inputStream         The stream to read.
     *
     *  @return         The array with bytes.
     *
     */
    public static byte[]    inputStreamToByteArray(
                                final InputStream       inputStream
                                )
        throws  SAXException,
                IOException
    {
        //
        //  The result of the procedure.
        //
        byte[]                  result;


        // Null in, null out. This is what lets urlToByteArray pass an unresolved URL straight
        // through without an exception.
        if (inputStream == null)
        {
            return(
                null
                );
        }

        //
        //  Read all bytes from the stream.
        //
        result = new byte[8192];                                    // Start by a 8KByte temporary buffer.
        long      fSize = 0;
        int       offs  = 0;
        try
        {
            int   nBrDataRead;


            //
            //  Read the data in blocks of 8KByte.
            //
            while ((nBrDataRead = inputStream.read(result,offs,8192)) > 0)
            {
                // Invariant: after each pass the buffer is at least 8192 bytes longer than offs,
                // which read(result, offs, 8192) needs to stay in bounds. The loop stops when read
                // returns -1, the end of the stream.
                offs += nBrDataRead;

                //
                //  Check if there is room for the next block. If not,
                //  create a larger array to fill.
                //
                if (offs + 8192 > result.length)
                {

                    byte        tmp[];


                    //
                    //  Reallocate a larger array.
                    //
                    tmp    = new byte[result.length + 8192];
                    // Growth is one 8192-byte block at a time. Example with full reads of a
                    // 20000-byte stream: offs 8192 grows the buffer to 16384, offs 16384 grows it
                    // to 24576, offs 20000 grows it to 32768, then read returns -1.
                    System.arraycopy(
                                    result,
                                    0,
                                    tmp,
                                    0,
                                    result.length
                                          );
                    result = tmp;
                }
            }

            //
            //  Close the stream.
            //
            inputStream.close();
        }
        catch (IOException    ioe)
        {
            //
            //  Close the stream.
            //
            try
            {
                // On an IOException the stream is closed and the same exception is rethrown. A
                // failure in close is dropped so it cannot replace the original.
                inputStream.close();
            }
            catch (IOException    eic)
            {
                ;
            }
            throw(
                ioe
                 );
        }

        //
        //  Make sure the buffer passes only the information it contains.
        //
        if (offs < result.length)
        {

            byte    tmp[];


            //
            //  Truncate the array to only what we need.
            //
            tmp = new byte[offs];
            // By the invariant above, the buffer here is always longer than offs, so the result is
            // always trimmed to exactly offs bytes. In the 20000-byte example a 32768 buffer
            // becomes 20000. An empty stream gives a zero-length array, not null.
            System.arraycopy(
                    result,
                    0,
                    tmp,
                    0,
                    offs
                            );
            result = tmp;
        }

        return(
            result
              );                                                       //
                                                                        //  All done.
                                                                        //
    }


    /**
     *
     *  <p>Read a reader and convert it to a char array.</p>
     *
     *  @param  reader              The reader to read.
     *
     *  @return         The array with characters.
     *
     */
    public static char[]    readerToCharArray(
                                final Reader            reader
                                )
        throws  SAXException,
                IOException
    {
        //
        //  The result of the procedure.
        //
        char[]                  result;


        // Null in, null out, as in inputStreamToByteArray, so urlToCharArray passes an unresolved
        // URL through as null.
        if (reader == null)
        {
            return(
                null
                );
        }

        //
        //  Read all characters from the reader.
        //
        result = new char[8192];                                    // Start by a 8KChar temporary buffer.
        long      fSize = 0;
        int       offs  = 0;
        try
        {
            int   nBrDataRead;


            //
            //  Read the data in blocks of 8KChar.
            //
            while ((nBrDataRead = reader.read(result,offs,8192)) > 0)
            {
                // Same growth rule as inputStreamToByteArray, counted in chars. The buffer stays
                // at least 8192 chars longer than offs, so the next read always fits.
                offs += nBrDataRead;

                //
                //  Check if there is room for the next block. If not,
                //  create a larger array to fill.
                //
                if (offs + 8192 > result.length)
                {

                    char        tmp[];


                    //
                    //  Reallocate a larger array.
                    //
                    tmp    = new char[result.length + 8192];
                    System.arraycopy(
                                    result,
                                    0,
                                    tmp,
                                    0,
                                    result.length
                                          );
                    result = tmp;
                }
            }

            //
            //  Close the reader.
            //
            reader.close();
        }
        catch (IOException    ioe)
        {
            //
            //  Close the reader.
            //
            try
            {
                // On an IOException the reader is closed and the same exception is rethrown. A
                // failure in close is dropped.
                reader.close();
            }
            catch (IOException    eic)
            {
                ;
            }
            throw(  ioe     );
        }

        //
        //  Make sure the buffer passes only the information it contains.
        //
        if (offs < result.length)
        {

            char    tmp[];


            //
            //  Truncate the array to only what we need.
            //
            tmp = new char[offs];
            // Always trimmed to exactly offs chars; an empty reader gives a zero-length array, not
            // null.
            System.arraycopy(
                    result,
                    0,
                    tmp,
                    0,
                    offs
                            );
            result = tmp;
        }

        return(
            result
              );                                                       //
                                                                        //  All done.
                                                                        //
    }


    /**
     *
     *  <p>Convert an url to a byte array.</p>
     *
     *  @param  url                 The url to retrieve data from.
     *  @param  entityResolver      The entity resolver to resolve the url.
     *
     *  @return     The byte array containing all data.
     *
     */
    public static byte[]    urlToByteArray(
                                final String        url,
                                final EntityResolver    entityResolver
                                )
        throws  SAXException,
                IOException
    {
        // Null flows through both steps. An unresolved URL, or a source with no byte stream, gives
        // null rather than an exception. Only an IOException from reading propagates.
        return(
            //
            //  Convert the inputstream to a byte array.
            //
            inputStreamToByteArray(
                    //
                    //  Convert the url to an inputstream.
                    //
                    urlToInputStream(
                            url,
                            entityResolver
                                    )
                                  )
              );                                                       //
                                                                        //  All done.
                                                                        //
    }


    /**
     *
     *  <p>Convert an url to a char array.</p>
     *
     *  @param  url                 The url to retrieve data from.
     *  @param  entityResolver      The entity resolver to resolve the url.
     *
     *  @return     The char array containing all data.
     *
     */
    public static char[]    urlToCharArray(
                                final String        url,
                                final EntityResolver    entityResolver
                                )
        throws  SAXException,
                IOException
    {
        // Null flows through both steps. An unresolved URL, or a source with no character stream,
        // gives null rather than an exception.
        return(
            //
            //  Convert the reader to a char array.
            //
            readerToCharArray(
                    //
                    //  Convert the url to a reader.
                    //
                    urlToReader(
                            url,
                            entityResolver
                                    )
                                  )
              );                                                       //
                                                                        //  All done.
                                                                        //
    }


    /**
     *
     *  <p>Create a command from a command string.</p>
     *
     *  @param  commandName         The command string to split into commands.
     *  @param  backCompatibility   Backward compatibility flag.
     *
     *  @return     The commands.
     *
     */
    public static String[]  createCommandStrings(
                            String      commandName,
                            boolean     backCompatibility
                            )
    {
        //
        //  The command strings.
        //
        final String        commands[];

        //
        //  Create the commands and return them.
        //
        commands = CommandExecutor.splitCommand(
                                            commandName,
                                            backCompatibility
                                               );
        return(
            commands
              );                                                       //
                                                                        //  All done.
                                                                        //
    }


    /**
     *
     *  <p>Create a set of file specific macros.</p>
     *
     *  @param  file                The file whose macros should be returned.
     *
     *  @return     The file specific macros.
     *
     */
    public static String[][]    createFileMacros(
                                                final File      file
                                                )
    {
        //
        //  The macros and their properties.
        //
        final String        result[][];

        //
        //  Create the macros and return them.
        //
        result = CommandExecutor.buildFileMacros(
                                            file
                                                );
        return(
            result
              );                                                       //
                                                                        //  All done.
                                                                        //
    }


    /**
     *
     *  <p>Expand a string with macros.</p>
     *
     *  @param  string              The string to expand.
     *  @param  macros              The macros to substitute.
     *  @param  substitutions       The substitutions of the replacements.
     *
     *  @return     The expanded string.
     *
     */
    public static String    expandString(
                                            String      string,
                                            String      macros[],
                                            String      substitutions[]
                                        )
    {
        //
        //  The result of the procedure.
        //
        final String        result;
        //
        //  Create the new string.
        //
        result = CommandExecutor.substitute(
                            string,
                            macros,
                            substitutions
                                           );
        return(
            result
              );                                                       //
                                                                        //  All done.
                                                                        //
    }


    /**
     *
     *  <p>Create a process.</p>
     *
     *  @param  command             The command to run.
     *  @param  macros              The macros to use in the command.
     *  @param  substitutions       The substitutions to replace in the command.
     *  @param  dir                 The directory to run the command in.
     *  @param  background          Run this process in the background?
     *
     *  @return     The process.
     *
     */
    public static Process   createProcess(
                                        final String        command,
                                        final String        macros[],
                                        final String        substitutions[],
                                        final File          dir,
                                        final boolean       background
                                    )
        throws  IOException
    {
        //
        //  The result of the procedure.
        //
        final Process       result;

        //
        //  Create the process.
        //
        result = CommandExecutor.createProcess(
                            command,
                            macros,
                            substitutions,
                            dir,
                            background
                                              );

        return(
            result
              );                                                       //
                                                                        //  All done.
                                                                        //
    }

    /**
     *
     *  <p>Create a printstream that directs all output to a JTextArea.</p>
     *
     *  @param  textArea            The text area to create the PrintStream for.
     *
     */
    public static PrintStream       getGUIPrintStream(
                                            final JTextArea          textArea
                                                      )
    {
        //
        //  The printstream to return.
        //
        final PrintStream       result;
                                                                        //
                                                                        //  Create the stream.
                                                                        //
        result = GuiUtils.createPrintStream(
                                        textArea
                                           );
                                                                        //
                                                                        //  All done.
                                                                        //
        return(
            result
              );
    }


    /**
     *  <p>Base64 decode an array of bytes.</p>
     *
     *  @param  srcData             The array of encoded bytes.
     *
     *  @return     The decoded bytes.
     *
     */
    public static byte[]    decodeBase64(
                                final byte[]        srcData
                                )
    {

        //
        //  The result of the procedure.
        //
        final byte[]            result;
        //
        //  Decode the bytes.
        //
        result = Base64Codec.decodeBytes(
                            srcData
                                        );
        return(
            result
              );                                                       //
                                                                        //  All done.
                                                                        //
    }


    /**
     *  <p>Base64 encode an array of bytes.</p>
     *   
     *
     *  @param  srcData             The source data.
     *
     *  @return     The encoded data.
     *
     */
    public static byte[]    encodeBase64(
                                final byte[]        srcData
                                )
    {

        //
        //  The result of the procedure.
        //
        final byte[]            result;
        //
        //  Encode the bytes.
        //
        result = Base64Codec.encodeBytes(
                            srcData
                                        );
        return(
            result
              );                                                       //
                                                                        //  All done.
                                                                        //
    }


    /**
     *  <p>Is a string Base64 encoded?</p>
     *
     *  @param  string              The string to check.
     *
     *  @return     Whether the string is Base64 encoded.
     *
     */
    public static boolean   isBase64(
                                final String        string
                                )
    {

        //
        //  The result of the procedure.
        //
        final boolean           result;
        //
        //  Check the string.
        //
        result = Base64Codec.isBase64(
                            string
                                        );
        return(
            result
              );                                                       //
                                                                        //  All done.
                                                                        //
    }



    /**
     *
     *  The queue of loaders waiting to run in the background.
     *
     */
    private static  Vector  queue               = new Vector(
                                                        );

    /**
     *
     *  The number of loader threads that are currently active.
     *
     */
    private static  int     activeLoaders       = 0;


    /**
     *
     *  <p>An interface that indicates that someone is waiting for the bytes of an inputstream.</p>
     *
     */
    public static interface ByteWaiter
    {

        /**
         *
         *  <p>The bytes are ready.</p>
         *
         *  @param  bytes               The bytes that have been loaded.
         *
         */
        public void     bytesAreReady(
                                final byte[]        bytes
                                     );

    }

}
