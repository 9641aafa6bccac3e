/*
 * Surveys list: the vote-and-surveys screen with "isVote" set to 0 on its intent before the base
 * onCreate runs.
 */
package com.drabetro.mobile.activity.newhome;

import android.os.Bundle;

import com.drabetro.mobile.activity.DrabeTroVoteAndSurveys;

/**
 * The right menu's survey tile: the surveys list.
 */
public class DrabeTroHomeSurvey extends DrabeTroVoteAndSurveys {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("isVote", 0);
		super.onCreate(savedInstanceState);
	}
}
