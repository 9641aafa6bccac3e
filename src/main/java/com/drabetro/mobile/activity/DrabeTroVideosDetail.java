package com.drabetro.mobile.activity;

/**
 * A video's detail: the same screen as a live's.
 */
public class DrabeTroVideosDetail extends DrabeTroLivesDetail {
}
