package com.brivadex;

/**
 * The main menu of menu type "7": the same tab and drawer shell as MainMenuTypeThree, which picks
 * its layout from the app's menu type.
 */
public class MainMenuTypeSeven extends MainMenuTypeThree {
}
