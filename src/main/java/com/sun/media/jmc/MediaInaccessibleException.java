package com.sun.media.jmc;

/**
 * Thrown if there was a problem accessing the media.
 */
public class MediaInaccessibleException extends MediaException
{
}
