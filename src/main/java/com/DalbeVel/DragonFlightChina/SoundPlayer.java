package com.DalbeVel.DragonFlightChina;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sound effects from the app's assets. Each file is loaded into the SoundPool once; a sound asked
 * for before it has loaded plays when the load completes.
 */
public class SoundPlayer
{
	private Context m_context;
	private SoundPool m_soundPool;
	private HashMap<String, Integer> m_soundIDs = new HashMap<String, Integer>();
	private HashMap<Integer, Boolean> m_waiting = new HashMap<Integer, Boolean>();

	public SoundPlayer(Context context)
	{
		m_context = context;
		m_soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		m_soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				Boolean isLoop = m_waiting.remove(sampleId);
				if (isLoop != null && status == 0)
					play(sampleId, isLoop);
			}
		});
	}

	/**
	 * Returns the stream id, or 0 when nothing plays yet (missing file, or still loading).
	 */
	public int playSound(String filename, boolean isLoop)
	{
		Integer soundID = m_soundIDs.get(filename);
		if (soundID == null)
		{
			try
			{
				AssetFileDescriptor fd = m_context.getAssets().openFd(filename);
				soundID = m_soundPool.load(fd, 1);
				fd.close();
			}
			catch (IOException e)
			{
				Log.i("Moderato", "no sound " + filename);
				return 0;
			}
			m_soundIDs.put(filename, soundID);
			m_waiting.put(soundID, isLoop);
			return 0;
		}
		return play(soundID, isLoop);
	}

	private int play(int soundID, boolean isLoop)
	{
		return m_soundPool.play(soundID, 1.0f, 1.0f, 1, isLoop ? -1 : 0, 1.0f);
	}

	public void end()
	{
		m_soundPool.release();
		m_soundIDs.clear();
	}
}
