/*
 * Application subclass that adds no behaviour of its own.
 */
package com.gp.game.earth_attack;

import android.app.Application;

public class EarthAttackApp extends Application {
}
