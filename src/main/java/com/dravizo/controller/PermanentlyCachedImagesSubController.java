package com.dravizo.controller;

import android.net.Uri;

import com.dravizo.model.OLLModel;
import com.dravizo.utils.Utils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a permanent local copy of the images the campus guide shows (custom tiles, school and union
 * logos), so they show at once on the next launches. A copy is made the first time an image is
 * asked for; the model tells its listeners when a copy is ready.
 */
public class PermanentlyCachedImagesSubController extends AbstractSubController {

	/** Folder of the local copies, one file per url, named after the url's md5 */
	private final File cacheFolder;
	
	/** The urls being downloaded now */
	private final Set<String> pendingDownloads = new HashSet<>();
	
	PermanentlyCachedImagesSubController(OLLController _controller, OLLModel _model) {
		super(_controller, _model);
		this.cacheFolder = new File(_controller.getMainActivity().getFilesDir(), "permanently_cached_images");
	}
	
	/**
	 * Returns the url of the local copy of an image. When there is no copy yet, its download starts
	 * in background and null is returned; {@link OLLModel#notifyPermanentCachedImagesUpdated()} is
	 * called once the copy is ready.
	 * 
	 * @param _imageUrl the url of the image
	 * @return the url of the local copy, null while it is not downloaded
	 */
	public String getCachedImageUrl(final String _imageUrl) {
		
		final File cachedFile = new File(this.cacheFolder, Utils.stringToMD5(_imageUrl));
		if (cachedFile.exists()) {
			return Uri.fromFile(cachedFile).toString();
		}
		
		synchronized (this.pendingDownloads) {
			// only one download per url at a time
			if (!this.pendingDownloads.add(_imageUrl)) {
				return null;
			}
		}
		
		this.controller.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				// written under a temporary name first, so a partial file is never taken for a copy
				File partFile = new File(cachedFile.getPath() + ".part");
				boolean downloaded = PermanentlyCachedImagesSubController.this.cacheFolder.isDirectory() || PermanentlyCachedImagesSubController.this.cacheFolder.mkdirs();
				downloaded = downloaded && Utils.urlContentToFile(_imageUrl, partFile.getPath()) != null && partFile.renameTo(cachedFile);
				
				synchronized (PermanentlyCachedImagesSubController.this.pendingDownloads) {
					PermanentlyCachedImagesSubController.this.pendingDownloads.remove(_imageUrl);
				}
				
				if (downloaded) {
					PermanentlyCachedImagesSubController.this.model.notifyPermanentCachedImagesUpdated();
				}
			}
		});
		return null;
	}
	
	/**
	 * The copies are kept across sessions, so nothing is released here.
	 */
	@Override
	void kill(boolean _clearSessionData) {
		// Nothing to do
	}
}
