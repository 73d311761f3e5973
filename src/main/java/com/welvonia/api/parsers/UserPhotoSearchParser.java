package com.welvonia.api.parsers;

/**
 * Reads the user's newest photo, which comes in the same shape as a saved photo: the list runs
 * newest first, so it is the first "user_photo".
 */
public class UserPhotoSearchParser extends UserPhotoSaveParser {
}
