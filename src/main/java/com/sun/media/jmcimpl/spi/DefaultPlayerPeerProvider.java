/*
 * Base for player peer providers that report one fixed playback mode for any source whose type
 * matches their container types. canPlay delegates to isSupportedType, which first asks an http
 * server for the content type and then falls back to the extension of the URI path. Subclasses
 * supply how a peer is built and its class.
 */
package com.sun.media.jmcimpl.spi;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmcimpl.PlayerPeer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;

public abstract class DefaultPlayerPeerProvider implements PlayerPeerProvider {

	protected ContainerType[] supportedTypes;

	protected PlaybackMode playbackMode;

	protected DefaultPlayerPeerProvider(ContainerType[] supportedTypes,
			PlaybackMode playbackMode) {
		this.supportedTypes = supportedTypes;
		this.playbackMode = playbackMode;
	}

	public ContainerType[] getContainerTypes() {
		return supportedTypes;
	}

	/**
	 * Uses getContainerTypes rather than the field, so a subclass override changes what matches; a
	 * non-matching source gets PlaybackMode.None.
	 */
	public PlaybackMode canPlay(URI source) {
		if (isSupportedType(getContainerTypes(), source)) {
			return playbackMode;
		}
		return PlaybackMode.None;
	}

	public abstract PlayerPeer createPlayerPeer(URI source)
			throws MediaException;

	public abstract Class<? extends PlayerPeer> getPlayerPeerClass();

	/**
	 * The header must equal a MIME string exactly, so a value carrying parameters such as a
	 * charset fails this step; an IOException is ignored and the extension check still runs.
	 */
	static boolean isSupportedType(ContainerType[] supported, URI location) {
		// check content-type
		if (location.toString().toLowerCase().startsWith("http:")) {
			try {
				URLConnection conn = location.toURL().openConnection();
				String type = conn.getContentType();
				((HttpURLConnection) conn).disconnect();
				System.out.println("contentType: "+type);

				if (type != null) {
					for (int i = 0; i < supported.length; i++) {
						String[] mimeTypes = supported[i].getMimeTypes();
						for (int j = 0; j < mimeTypes.length; j++)
							if (type.equals(mimeTypes[j]))
								return true;
					}
				}
			} catch (IOException e) {
			}
		}

		// check against known extension, in the path alone: no query or fragment
		String l = location.isOpaque() ? location.getSchemeSpecificPart() : location.getPath();
		// Example: path "/media/clip.MP4" yields ext "mp4", compared case-sensitively with each
		// stored extension; a path with no dot returns false.
		int pos = l.lastIndexOf(".");
		if (pos >= 0) {
			String ext = l.substring(pos + 1).toLowerCase();
			for (int i = 0; i < supported.length; i++) {
				String[] exts = supported[i].getExtensions();
				for (int j = 0; j < exts.length; j++) {
					if (ext.equals(exts[j])) {
						return true;
					}
				}
			}
		}

		return false;
	} // isSupportedType
}
