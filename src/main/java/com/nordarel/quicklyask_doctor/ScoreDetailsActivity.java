/*
 * Declares ScoreDetailsActivity, an empty class with no members that extends nothing.
 */
package com.nordarel.quicklyask_doctor;

public class ScoreDetailsActivity {}
