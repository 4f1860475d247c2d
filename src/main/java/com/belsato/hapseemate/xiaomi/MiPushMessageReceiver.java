/*
 * Handles Xiaomi push callbacks. The three message callbacks only log the message. Command results
 * update this receiver's cached registration id, alias, account, topic and accept-time window, but
 * only when the result code is 0. A successful register result also writes the registration id to
 * shared preferences under "gcm_token", alongside an "os" entry of "4", so it lasts beyond this
 * object.
 */
package com.belsato.hapseemate.xiaomi;

import android.content.Context;
import android.util.Log;

import com.belsato.hapseemate.util.SharedPrefs;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver
{

	/**
	 * These values are held only in memory, in this receiver instance, and are set only from
	 * successful command results.
	 */
	private String	account, alias, topic, regId, acceptStartTime, acceptEndTime;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message)
	{
		Log.v("aaaa", "onReceivePassThroughMessage is called. " + message.toString() + "---content:" + message.getContent());
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message)
	{
		Log.v("aaaa", "onNotificationMessageClicked is called. " + message.toString() + "---content:" + message.getContent());
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message)
	{
		Log.v("aaaa", "onNotificationMessageArrived is called. " + message.toString() + "---content:" + message.getContent());
		
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage commandResult)
	{
		Log.v("aaaa", "onCommandResult is called. " + commandResult.toString());
		String command = commandResult.getCommand();
		List<String> arguments = commandResult.getCommandArguments();
		// A null or short argument list gives null rather than an index error: an empty list
		// leaves both arguments null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command))
		{
			// A nonzero result code leaves the previously cached value as it was.
			if (commandResult.getResultCode() == 0)
			{
				regId = cmdArg1;
			}
		} else if ("set-alias".equals(command))
		{
			if (commandResult.getResultCode() == 0)
			{
				alias = cmdArg1;
			}
		} else if ("unset-alias".equals(command))
		{
			if (commandResult.getResultCode() == 0)
			{
				// As with set-alias, the field takes the first argument of the successful command.
				alias = cmdArg1;
			}
		} else if ("set-account".equals(command))
		{
			if (commandResult.getResultCode() == 0)
			{
				account = cmdArg1;
			}
		} else if ("unset-account".equals(command))
		{
			if (commandResult.getResultCode() == 0)
			{
				account = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command))
		{
			if (commandResult.getResultCode() == 0)
			{
				topic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command))
		{
			if (commandResult.getResultCode() == 0)
			{
				topic = cmdArg1;
			}
		} else if ("accept-time".equals(command))
		{
			if (commandResult.getResultCode() == 0)
			{
				// The window comes from the first two arguments, start then end; either one is
				// null if the list is too short.
				acceptStartTime = cmdArg1;
				acceptEndTime = cmdArg2;
			}
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage registerResult)
	{
		Log.v("aaaa", "onReceiveRegisterResult is called. " + registerResult.toString());
		String command = registerResult.getCommand();
		List<String> arguments = registerResult.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		if ("register".equals(command))
		{
			if (registerResult.getResultCode() == 0)
			{
				regId = cmdArg1;
				Log.e("aaaa", regId);
				
				// Only a successful register result reaches storage; any other result is only
				// logged.
				saveDefaultToken(context, regId);
			}
		}
	}

	/**
	 * Writes the token and the os entry through SharedPrefs; there is no null check here, so a
	 * null token is passed on as it is.
	 */
	private void saveDefaultToken(Context context, String token)
	{

		SharedPrefs.putString(context, "gcm_token", token);
		SharedPrefs.putString(context, "os", "4");
		Log.i("aaaa", "default token: " + token);
	}
}
