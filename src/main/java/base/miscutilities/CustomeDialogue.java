/*
 * Shows a dialog with no window title, putting the title and message given to the constructor into
 * the layout's two text views; the constructor only stores the values, and onCreate puts them into
 * the views.
 */
package base.miscutilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.judopay.R;

public class CustomeDialogue extends Dialog
{
String title,message;
Context context;
public CustomeDialogue(Context context,String title,String message)
{
    super(context);
	this.title=title;
	this.message=message;
	this.context=context;
	
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// requestWindowFeature must run before setContentView, or Android throws when the feature is
	// requested.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.custom_dialog);
    TextView d_title= (TextView) findViewById(com.eurosofttech.kingscars.R.id.d_title);
    TextView d_text= (TextView) findViewById(com.eurosofttech.kingscars.R.id.d_text);
    TextView d_button= (TextView) findViewById(com.eurosofttech.kingscars.R.id.positiveButton);
	TextView d_button2= (TextView) findViewById(com.eurosofttech.kingscars.R.id.negativeButton);
    d_title.setText(title);
    d_text.setText(message);
	
}


	
}
