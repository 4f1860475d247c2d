/*
 * Groups VideoMate entries under a time string; mates stays null until assigned.
 */
package com.belsato.own.md.old;

import com.belsato.own.md.mate.VideoMate;

import java.util.ArrayList;

public class PhotoMate {
	public String time;
	public ArrayList<VideoMate> mates;
}
