package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's engine class, which the Unity player provides in a game build. It holds
 * only the activity the game runs in, which the host sets.
 */
public class UnityPlayer
{
	public static Activity currentActivity;
}
