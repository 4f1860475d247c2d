/*
 * Runs a native echo canceller (EchoCancel) between Android playback and recording. Audio about to
 * be played goes through echo_capture, which cuts it into frames, hands voiced frames to the
 * canceller as reference, counts them in echoframe and writes every full frame to the AudioTrack.
 * Recorded audio goes through echo_process, which spends two counted reference frames per
 * microphone frame on cancellation, or otherwise applies noise suppression only. Framed playback
 * needs startspeak to succeed and initRecorder to be called first; stopspeak clears the flags and
 * tears the library down.
 */
package com.raltazo.echo;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;

public class echo {
	/**
	 * Voiced reference frames given to capture and not yet used up by process.
	 */
	private int echoframe;
	private boolean islisten=false;
	private boolean isspeak=false;
	private boolean isspeakok=false;
	/**
	 * Sample rate from a successful init; frame sizes scale as cursample/8000, so 16000 gives
	 * 320-byte capture frames.
	 */
	private int cursample=0;
	private String apikey="YOUR_API_KEY";
	public void setAudioMode(Context context){
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);  
		am.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}
	public AudioTrack initAudioTrack(Context context,int samplerate, int channel, int fmt,int bufsize){
		AudioTrack atrack = EchoCancel.createAudioTrack(samplerate, channel, fmt, bufsize);
		if (atrack!=null) {
			atrack.play();
			EchoCancel.setplayertospeaker(context);
		}
		return atrack;
	}
	public void echo_capture(AudioTrack mAudioTrack,byte[] buffer,int ret){
		// CAPTURE PROCESS
		if (isspeak&&isspeakok) {
			int pos=0;
			while (true) {
				// A tail shorter than one frame is not written; with integer division 44100 gives
				// 5*160 = 800-byte frames.
				if (ret<(cursample/8000)*160) {
					break;
				}
				byte[] sframe = Arrays.copyOfRange(buffer, pos*cursample/8000*160, pos*cursample/8000*160+(cursample/8000)*160);
				if (EchoCancel.vad(sframe, (cursample/8000)*160)==1) {
					byte[] scapbuf = new byte[(cursample/8000)*160];
					System.arraycopy(buffer, pos*cursample/8000*160, scapbuf, 0, (cursample/8000)*160);
					int c_res = EchoCancel.capture(scapbuf, (cursample/8000)*160);
					mAudioTrack.write(buffer, pos*cursample/8000*160, (cursample/8000)*160);
					islisten=true;
					++echoframe;
					Log.i("echoCancel", "capture ret:"+c_res+"--echoframe:"+echoframe);
				} else {
					mAudioTrack.write(buffer, pos*cursample/8000*160, (cursample/8000)*160);
				}
				pos++;
				ret -=(cursample/8000)*160;
			}
		} else {
			// Until speaking has started and the recorder is ready, the whole buffer is played
			// unchanged.
			mAudioTrack.write(buffer, 0, ret);
		}
	}
	public void stoplisten(AudioTrack mAudioTrack){
		islisten=false;
		if (mAudioTrack!=null) {
			mAudioTrack.stop();
			mAudioTrack.release();
		}
	}
	public void startspeak(Context context,int samplerate){
		// SDK used to init
		int ret = EchoCancel.init(context,apikey,null,samplerate);
	    if (ret==0) {
			cursample = samplerate;
			isspeak=true;
			echoframe=0;
			EchoCancel.setConfig(1);
		}else {
			Log.e("echoCancel", "EchoCancel init fail:"+ret);
		}
	}
	public AudioRecord initRecorder(int samplerate, int channelinconfig, int vcformat,int buffersize){
		AudioRecord arecord = EchoCancel.createAudioRecorder(samplerate, channelinconfig, vcformat, buffersize);
		if (arecord!=null) {
			arecord.startRecording();
		}
		// Set even when the recorder is null.
		isspeakok=true;
		return arecord;
	}
	public void echo_process(byte []buffer, int ret,byte[] obuffer){
		//PROCESS FRAME
		byte[] processsample = new byte[(cursample/8000)*320];
		// While nothing has been captured, obuffer is left untouched.
		if (islisten) {
			int pros_pos = 0;
			while (true) {
				if (ret<(cursample/8000)*320) {
					break;
				}
				// A process frame is twice a capture frame, so at 16000 Hz one 640-byte microphone
				// frame uses two 320-byte reference frames.
				if (echoframe>1) {
					int processret = EchoCancel.process(Arrays.copyOfRange(buffer, pros_pos*(cursample/8000)*320, pros_pos*(cursample/8000)*320+(cursample/8000)*320),(cursample/8000)*320,processsample);
					echoframe-=2;
					Log.i("echoCancel", "process ret:"+processret+"--echoframe:"+echoframe);
					System.arraycopy(processsample, 0, obuffer, pros_pos*(cursample/8000)*320, (cursample/8000)*320);
				} else {
					// Fallback still fills obuffer, so every full frame gets output.
					EchoCancel.ns(Arrays.copyOfRange(buffer, pros_pos*(cursample/8000)*320, pros_pos*(cursample/8000)*320+(cursample/8000)*320), (cursample/8000)*320, processsample, 1);
					System.arraycopy(processsample, 0, obuffer, pros_pos*(cursample/8000)*320, (cursample/8000)*320);
					Log.i("echoCancel", "no process--echoframe:"+echoframe);
				}
				pros_pos++;
				ret -=(cursample/8000)*320;
			}
		} 
	}
	public void stopspeak(AudioRecord audioRecord){
		isspeak=false;
		islisten=false;
		audioRecord.stop();
		audioRecord.release();
		EchoCancel.clearRecorder();
		EchoCancel.destroy();
	}
}
