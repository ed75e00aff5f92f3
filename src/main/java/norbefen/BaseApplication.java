/*
 * Application subclass adding nothing to the platform's default behaviour.
 */
package norbefen;

import android.app.Application;

public class BaseApplication extends Application {
}
