/*
 * Launches an email app chooser from a stored Context as a command. The five-argument constructor
 * sets type 1, which sends a message/rfc822 ACTION_SEND_MULTIPLE intent with the recipients,
 * subject, body and any existing files from paths as Uri attachments. The four-argument
 * constructor sets type 2, a plain-text ACTION_SEND with no attachments. execute branches on type,
 * and both branches mark the chooser FLAG_ACTIVITY_NEW_TASK so it can start from a Context that is
 * not an Activity.
 */
package com.prilaro.note.Utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

public class SendEmailCommand extends Command {
    String subject;
    String content;
    String[] reciver;
    String[] paths;
    /**
     * 1 means with attachments and 2 means text only; execute does nothing for any other value.
     */
    int type;

    public SendEmailCommand(Context context, String subject, String content, String[]reciver, String[] paths) {
        super(context);
        this.context = context;
        this.subject = subject;
        this.content = content;
        this.reciver = reciver;
        this.paths = paths;
        this.type = 1;
    }

    public SendEmailCommand(Context context, String subject, String content, String[]reciver) {
        super(context);
        this.context = context;
        this.subject=subject;
        this.content = content;
        this.reciver = reciver;
        this.type = 2;
    }

    @Override
    public void execute() {

        if(type==1 ) {
            Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //mail
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, reciver);
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, content);

            ArrayList<Parcelable> fileUris = new ArrayList<Parcelable>();
            // paths must be non-null for type 1. Paths whose file does not exist are skipped, so
            // if every path is missing the mail still goes out with an empty attachment list.
            for(String file_path : paths){
                File file = new File(file_path);
                if(file.exists()){
                    Uri u = Uri.fromFile(file);
                    fileUris.add(u);
                }
            }
            i.putExtra(Intent.EXTRA_STREAM, fileUris);
            Intent chooser = Intent.createChooser(i, "Send mail...");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
        else if( type == 2)
        {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            //type mail
            emailIntent.putExtra(Intent.EXTRA_EMAIL, reciver);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            Intent chooser = Intent.createChooser(emailIntent, "Send mail...");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

}
