package com.zalbenix.xmleditor.plugin;

import com.zalbenix.share.plugin.XMLPane;

/** Listener interface for callings back after loading a document
 */

public interface LoadingListener {
	/**
	 * Called with the pane of the loaded document. This may also come for a partially loaded
	 * document.
	 */
	public void loadingFinished(XMLPane xmlPane);
	/** notify loading was aborted for whatever reason. It may be possible that loadingFinished is called
	 * upon an partially loaded document
	 */
	public void loadingAborted();
}
