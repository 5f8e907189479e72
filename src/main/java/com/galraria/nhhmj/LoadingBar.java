/*
 * Shows and hides a ProgressBar around page loads; the constructor first sets its range to 0–100,
 * its progress to 0, and hides it.
 */
package com.galraria.nhhmj;

import android.view.View;
import android.widget.ProgressBar;

public class LoadingBar {
	
	ProgressBar bar;
	Thread tt;
	int count=0;
	
	public LoadingBar(ProgressBar bar)
	{
		this.bar = bar;
		this.bar.setMax(100);
		this.bar.setProgress(0);
		this.bar.setVisibility(View.INVISIBLE);
	}
	
	public void Start() { bar.setVisibility(View.VISIBLE); }
	public void Stop()	{ bar.setVisibility(View.INVISIBLE); }
}
