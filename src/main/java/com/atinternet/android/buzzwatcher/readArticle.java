/*
 * Shows one article's title, author and content, taken from the launching intent's extras under
 * "title", "autor" and "content".
 */
package com.atinternet.android.buzzwatcher;

import android.os.Bundle;
import android.widget.TextView;

import com.atinternet.android.ATActivity;
import com.atinternet.android.R;

public class readArticle extends ATActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.readarticle);
        TextView title = (TextView)findViewById(R.id.articletitle);
        Bundle extras = getIntent().getExtras();
        // Bundle.getString returns null for a missing key, and TextView shows null text as empty.
        title.setText(extras.getString("title"));
        TextView author = (TextView)findViewById(R.id.articleauthor);
        author.setText(extras.getString("autor"));
        TextView content = (TextView)findViewById(R.id.articlecontent);
        content.setText(extras.getString("content"));
    }
}
