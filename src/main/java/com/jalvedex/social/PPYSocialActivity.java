package com.jalvedex.social;

import com.jalvedex.si.SocialWebActivity;

/**
 * Declares no members, so every behaviour of this screen comes from SocialWebActivity.
 */
public class PPYSocialActivity extends SocialWebActivity {}
