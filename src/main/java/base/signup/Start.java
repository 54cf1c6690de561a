/*
 * Entry screen that offers login or signup. onCreate loads the stored users from the local
 * database and creates a Facebook callback manager. Each button opens its screen with a slide-left
 * animation and finishes this one.
 */
package base.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.eurosofttech.kingscars.R;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.List;

public class Start extends Activity {
    CallbackManager callbackManager;
    Context mContext=this ;
    List<UserModel> usermodel = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        usermodel = new ArrayList<>();
        // Replaces the empty list assigned just above with the rows read from the local database.
        usermodel = new DatabaseOperations(new DatabaseHelper(getApplicationContext())).getUsers();
        View vlogin = findViewById(R.id.btnlogin);
        vlogin.setVisibility(View.VISIBLE);
        callbackManager = CallbackManager.Factory.create();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the Facebook callback manager, which dispatches to any
        // callbacks registered on it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Start is finished after launching, so back from the next screen does not return to it.
     */
    public void btnLogin(View view)
    {
        startActivity(new Intent(mContext, Login.class));
        Animatoo.animateSlideLeft(mContext);
        finish();

    }

    public void btnsignup(View view)
    {
        startActivity(new Intent(mContext, CreatAccount.class));
        Animatoo.animateSlideLeft(mContext);
        finish();

    }
}
