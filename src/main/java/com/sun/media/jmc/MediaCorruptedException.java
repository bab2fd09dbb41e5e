package com.sun.media.jmc;

/**
 * Thrown if the media was found to be corrupted.
 */
public class MediaCorruptedException extends MediaException
{
}
