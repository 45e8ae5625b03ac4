// Stand-in for the Zendesk Support SDK's ViewArticleActivity: a plain screen, built in code, showing one help-center article.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import zendesk.support.Article;
import zendesk.support.Support;

public class ViewArticleActivity extends Activity {
    private static final String EXTRA_ARTICLE_ID = "zendesk.support.guide.ARTICLE_ID";

    public static Builder builder(Long articleId) {
        return new Builder(articleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        final TextView title = new TextView(this);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        final TextView body = new TextView(this);
        content.addView(title);
        content.addView(body);
        scrollView.addView(content);
        setContentView(scrollView);

        long articleId = getIntent().getLongExtra(EXTRA_ARTICLE_ID, -1);
        Support.INSTANCE.provider().helpCenterProvider().getArticle(articleId, new ZendeskCallback<Article>() {
            @Override
            public void onSuccess(Article article) {
                title.setText(article.getTitle());
                // This stub sets the raw article body into a plain TextView, whereas the SDK's
                // article screen renders the body as HTML in a web view.
                body.setText(article.getBody());
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                body.setText(errorResponse.getReason());
            }
        });
    }

    public static class Builder {
        private final Long articleId;

        Builder(Long articleId) {
            this.articleId = articleId;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, ViewArticleActivity.class)
                    .putExtra(EXTRA_ARTICLE_ID, articleId.longValue()));
        }
    }
}
