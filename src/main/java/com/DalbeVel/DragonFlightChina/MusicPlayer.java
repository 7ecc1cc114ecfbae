package com.DalbeVel.DragonFlightChina;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Background music from the app's assets, one MediaPlayer at a time. The volume carries over to
 * the next file.
 */
public class MusicPlayer
{
	private Context m_context;
	private MediaPlayer m_mediaPlayer;
	private String m_filename;
	private float m_volume = 1.0f;

	public MusicPlayer(Context context)
	{
		m_context = context;
	}

	/**
	 * Prepares the file unless it is the one already loaded.
	 */
	public void preloadMusic(String filename)
	{
		if (m_mediaPlayer != null && filename.equals(m_filename))
			return;
		end();

		MediaPlayer player = new MediaPlayer();
		try
		{
			AssetFileDescriptor fd = m_context.getAssets().openFd(filename);
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			player.prepare();
		}
		catch (IOException e)
		{
			Log.i("Moderato", "no music " + filename);
			player.release();
			return;
		}
		player.setVolume(m_volume, m_volume);
		m_mediaPlayer = player;
		m_filename = filename;
	}

	/**
	 * Starts the file, or resumes it when it is the one paused.
	 */
	public void playMusic(String filename, boolean isLoop)
	{
		preloadMusic(filename);
		if (m_mediaPlayer == null)
			return;
		m_mediaPlayer.setLooping(isLoop);
		m_mediaPlayer.start();
	}

	public void pauseMusic()
	{
		if (m_mediaPlayer != null && m_mediaPlayer.isPlaying())
			m_mediaPlayer.pause();
	}

	/**
	 * A stopped player can't start again, so it is released; the next play loads the file anew.
	 */
	public void stopMusic()
	{
		if (m_mediaPlayer != null)
			m_mediaPlayer.stop();
		end();
	}

	public void setVolume(float volume)
	{
		m_volume = volume;
		if (m_mediaPlayer != null)
			m_mediaPlayer.setVolume(volume, volume);
	}

	public void end()
	{
		if (m_mediaPlayer != null)
			m_mediaPlayer.release();
		m_mediaPlayer = null;
		m_filename = null;
	}
}
