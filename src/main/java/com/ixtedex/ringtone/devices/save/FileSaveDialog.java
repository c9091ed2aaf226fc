/*
 * Asks for a file name and a type (music, alarm or ringtone) and reports both through a Message
 * supplied by the caller. The name field starts as defaultName followed by the chosen type's label
 * and follows the spinner as long as the user has not edited it. Save puts the text in obj and the
 * spinner index in arg1 and sends the message; cancel only closes the dialog.
 */
package com.ixtedex.ringtone.devices.save;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixtedex.ringtone.devices.R;

import java.util.ArrayList;

public class FileSaveDialog extends Dialog
{
    private ArrayList<String> typeNames;
    private Spinner typeSpinner;
    private int selectedType;
    private EditText nameField;
    private String defaultName;
    private Message resultMessage;

    public FileSaveDialog(Context context, Resources res, String defaultName, Message resultMessage)
    {
        super(context);

        this.setContentView(R.layout.file_save);
        this.setTitle(res.getString(R.string.file_save_title));

        typeNames = new ArrayList<String>();
        // The order of these labels sets the spinner indices 0, 1 and 2 that typeName and arg1
        // use.
        typeNames.add(res.getString(R.string.type_music));
        typeNames.add(res.getString(R.string.type_alarm));
        typeNames.add(res.getString(R.string.type_ringtone));

        nameField = (EditText) this.findViewById(R.id.filename);
        this.defaultName = defaultName;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, typeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        typeSpinner = (Spinner) this.findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(adapter);
        // update the default name
       	typeSpinner.setSelection(2);
	// Mirrors the preselected Ringtone index so updateFileName can later compare the field against
	// the name it generated.
	selectedType = 2;
	// notify the update to the edit text
	updateFileName(false);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView parent, View v, int position, long id)
            {
                // update the default name
                updateFileName(true);
            }

            public void onNothingSelected(AdapterView parent)
            {
            }
        });

        Button saveButton = (Button) findViewById(R.id.savesss);
        saveButton.setOnClickListener(saveListener);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelListener);

        this.resultMessage = resultMessage;
    }

    /**
     * Maps a type index to a fixed English name; anything outside 0 to 2 gives Unknown.
     */
    public static String typeName(int type)
    {
        String typeName = "Unknown";
        switch(type) {
        case 0: typeName = "Music"; break;
        case 1: typeName = "Alarm"; break;
        case 2: typeName = "Ringtone"; break;
        }
        return typeName;
    }

    /**
     * With changeFileName, the field is rewritten only if it still equals the name generated for
     * the previous type; for defaultName Song, a field reading Song Ringtone becomes Song Alarm
     * when Alarm is picked, but an edited field is kept and selectedType then stays at the old
     * index.
     */
    private void updateFileName(boolean changeFileName) {
    	CharSequence baseName = nameField.getText();
	if(changeFileName) {
	    String lastSuffix = defaultName + " " + typeNames.get(selectedType);
	    if(!lastSuffix.contentEquals(baseName)) {
		//user has changed name. So do not change it automatically;
		return;
	    }
	}
        nameField.setText(defaultName + " " + typeNames.get(typeSpinner.getSelectedItemPosition()));
        selectedType = typeSpinner.getSelectedItemPosition();
    }

    private View.OnClickListener saveListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // obj gets the field's text as a CharSequence; sendToTarget delivers the message to
            // the handler it was obtained for.
            resultMessage.obj = nameField.getText();
            resultMessage.arg1 = typeSpinner.getSelectedItemPosition();
            resultMessage.sendToTarget();
            dismiss();
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            dismiss();
        }
    };
}
