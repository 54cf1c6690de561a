/*
 * Empty activity that adds nothing to AppCompatActivity's defaults.
 */
package base.signup;

import androidx.appcompat.app.AppCompatActivity;

public class SocialMediaCreateAccount extends AppCompatActivity {
}
