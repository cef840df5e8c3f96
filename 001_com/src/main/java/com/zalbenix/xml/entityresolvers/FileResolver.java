package com.zalbenix.xml.entityresolvers;

import com.zalbenix.net.UrlUtils;
import com.zalbenix.share.url.OutputSource;
import com.zalbenix.share.url.URLEntityInfo;
import com.zalbenix.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;

import org.apache.xerces.util.URI;
import org.xml.sax.InputSource;

/** This is the Base File entity resolver. */
public class FileResolver extends BaseEntityResolver {
	/** Constructor */
	public FileResolver(String method) {super(method);}
	
	/** backup entity */
	public void backupEntity(URLEntityInfo entity, String backupSuffix) {
		// The backup name is the resolved ID with the suffix appended, e.g. "file:/d/a.xml" with
		// ".bak" gives "file:/d/a.xml.bak".
		try {
			String resolvedID = entity.getResolvedID();
			URL sourceUrl = FileUtils.toUrl(resolvedID);
			URL backupUrl = FileUtils.toUrl(resolvedID+backupSuffix);
			// file: URLs give no output stream on this Java, so the copy is written to the file itself
			FileUtils.copyStream(sourceUrl.openConnection().getInputStream(),new FileOutputStream(FileUtils.urlToFilePath(backupUrl)));
		} catch (Exception e) {
			/* must not display exception if file does not exist yet! */
		}
	}
	
	/** Returns an output source writing to the file of the entity, resolved against the user directory */
	public OutputSource getOutputSource(final URLEntityInfo info) {
		try {
			// Cleared on each call so that an earlier failure is not reported again.
			this.reason = "";
			// Relative IDs are resolved against the user directory. The trailing separator makes
			// that directory the base; without it, its last segment would be replaced.
			String fullPath = UrlUtils.resolveUri(FileUtils.toUri(new StringBuffer()
								.append(FileUtils.getUserDirectory()).append(
								File.separator)
								.toString())
								.toString(),info.getResolvedID());
			final URI uri = FileUtils.toUri(fullPath);
			final File outputFile = new File(FileUtils.uriToFilePath(uri));
			EntityDefInfo eInfo = (EntityDefInfo)info;
			// The entity records the absolute path before anything is written. The cast needs an
			// EntityDefInfo.
			eInfo.setResolved(fullPath,uri,eInfo.getResolver(),eInfo.getID());
			
			return
				new OutputSource() {
					// The file is opened only when a stream or writer is requested, and each
					// request truncates it.
					private final File file = outputFile;
    			public OutputStream getOutputStream() throws IOException {
        			return new FileOutputStream(file);
    			}
    			public Writer getWriter() throws IOException {
        			return new FileWriter(file);
    			}
    		};
		} catch (Exception e) {
			this.reason = e.getMessage();
			return null;
		}
	}
	
	/** Only the "file" protocol is handled */
	public boolean isProtocolHandled(String protocol) {
		// Only the exact lowercase "file" is accepted.
		return (protocol == null)?false:protocol.equals("file");
	}
	
	public InputSource resolveEntity(String publicId, String systemId) {

		log("FileResolver.resolveEntity: " + systemId);

		// Null lets the broker move on to another resolver.
		if (systemId == null) {
			return null;
		}

		try {
			InputSource 	result;
			URL 			systemUrl = FileUtils.toUrl(systemId);
			String 			systemFile;

			// If our URL does not use the File protocol, then we quit
			if (!isProtocolHandled(systemUrl.getProtocol())) {
				return null;
			}

			systemFile = FileUtils.urlToFilePath(systemUrl);

			// A missing file gives null rather than an exception, so the search continues.
			if (!new File(systemFile).exists())
			{
				return null;
			}

			// The caller owns the opened stream.
			result = new InputSource(systemUrl.openStream());

			return result; /* If everything is OK and the resource found,
		                      returns the InputSource, so the parsing can continue */
		} catch (Exception e) {
			e.printStackTrace();
			log("Exception in resolveEntity: " + e);
			return null;
		} 
	}

	/** Verbose of the FileResolver input dialog*/
	protected String getNotFoundMessage() {return "Not found";}
	/** Verbose of the FileResolver not found*/
	protected String getNotFoundQuestion() {return "404 File not found";}
	
	/** Returns an input source for the given file path if the file exists */
	protected InputSource tryThisFile(String filepath) {
		// First, check if the file exists
		File systemFile = new File(filepath);

		// Null both when the file is missing and when it cannot be opened.
		if (systemFile.exists()) {
			try {return new InputSource(new FileInputStream(systemFile.getAbsolutePath()));
			} catch (Exception e) {return null;}
		} else {return null;}
	}

	/** Logging is disabled */
	public static void log(String message) {
	}
}
