package com.jalvedex.social;

import com.jalvedex.si.bA;

/**
 * Declares no members, so every behaviour of this screen comes from bA.
 */
public class PPYSocialActivity extends bA {}
