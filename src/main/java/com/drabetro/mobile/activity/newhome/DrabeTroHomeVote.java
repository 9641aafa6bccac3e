/*
 * Votes list: the vote-and-surveys screen with "isVote" set to 1 on its intent before the base
 * onCreate runs.
 */
package com.drabetro.mobile.activity.newhome;

import android.os.Bundle;

import com.drabetro.mobile.activity.DrabeTroVoteAndSurveys;

/**
 * The right menu's vote tile: the votes list.
 */
public class DrabeTroHomeVote extends DrabeTroVoteAndSurveys {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("isVote", 1);
		super.onCreate(savedInstanceState);
	}
}
