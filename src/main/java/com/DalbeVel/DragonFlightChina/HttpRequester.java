package com.DalbeVel.DragonFlightChina;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request of the engine, run off the UI thread. The engine hears the answer by its
 * handle: nativeOnReceivedHttpRequest with the body (a download: the path it was saved to) and
 * the HTTP status, or nativeOnFailedToReceiveHttpRequest when no answer came.
 */
public class HttpRequester extends AsyncTask<Void, Void, Boolean>
{
	private int m_handle;
	private String m_address;
	private String m_postData;
	private String m_path;
	private String m_result;
	private int m_responseCode;

	public void SetGET(int handle, String address)
	{
		m_handle = handle;
		m_address = address;
	}

	public void SetPOST(int handle, String address, String data)
	{
		SetGET(handle, address);
		m_postData = data;
	}

	/**
	 * The body is saved to path, only when the server answers 200.
	 */
	public void SetDownload(int handle, String address, String path)
	{
		SetGET(handle, address);
		m_path = path;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)new URL(m_address).openConnection();
			if (m_postData != null)
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(m_postData.getBytes("UTF-8"));
				out.close();
			}
			m_responseCode = connection.getResponseCode();
			InputStream in = (m_responseCode < 400) ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null)
			{
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
					body.write(buffer, 0, n);
				in.close();
			}
			if (m_path == null)
			{
				m_result = body.toString("UTF-8");
			}
			else
			{
				m_result = m_path;
				if (m_responseCode == HttpURLConnection.HTTP_OK)
				{
					FileOutputStream file = new FileOutputStream(m_path);
					body.writeTo(file);
					file.close();
				}
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Boolean received)
	{
		if (received)
			MainActivity.nativeOnReceivedHttpRequest(m_handle, m_result, m_responseCode);
		else
			MainActivity.nativeOnFailedToReceiveHttpRequest(m_handle);
	}
}
