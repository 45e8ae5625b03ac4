// Stand-in for the Zendesk Support SDK's HelpCenterActivity: a plain screen, built in code, listing the sections and articles of the chosen categories.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.Article;
import zendesk.support.Section;
import zendesk.support.Support;

public class HelpCenterActivity extends Activity {
    private static final String EXTRA_CATEGORY_IDS = "zendesk.support.guide.CATEGORY_IDS";

    private LinearLayout list;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        ScrollView scrollView = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);
        scrollView.addView(list);
        setContentView(scrollView);

        long[] categoryIds = getIntent().getLongArrayExtra(EXTRA_CATEGORY_IDS);
        if (categoryIds == null) {
            return;
        }
        for (long categoryId : categoryIds) {
            Support.INSTANCE.provider().helpCenterProvider().getSections(categoryId, new ZendeskCallback<List<Section>>() {
                @Override
                public void onSuccess(List<Section> sections) {
                    for (Section section : sections) {
                        showSection(section);
                    }
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    TextView row = new TextView(HelpCenterActivity.this);
                    row.setText(errorResponse.getReason());
                    list.addView(row);
                }
            });
        }
    }

    private void showSection(Section section) {
        // A container per section keeps its articles under its own heading.
        final LinearLayout sectionView = new LinearLayout(this);
        sectionView.setOrientation(LinearLayout.VERTICAL);
        list.addView(sectionView);
        TextView heading = new TextView(this);
        heading.setText(section.getName());
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        sectionView.addView(heading);
        Support.INSTANCE.provider().helpCenterProvider().getArticles(section.getId(), new ZendeskCallback<List<Article>>() {
            @Override
            public void onSuccess(List<Article> articles) {
                for (final Article article : articles) {
                    TextView row = new TextView(HelpCenterActivity.this);
                    row.setText(article.getTitle());
                    row.setPadding(0, 12, 0, 12);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewArticleActivity.builder(article.getId()).show(HelpCenterActivity.this);
                        }
                    });
                    sectionView.addView(row);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
            }
        });
    }

    public static class Builder {
        /**
         * With this default empty array, such as when withArticlesForCategoryIds is never called,
         * no sections are requested and this stub shows a blank screen, whereas the SDK's help
         * center then lists every category.
         */
        private long[] categoryIds = new long[0];

        public Builder withArticlesForCategoryIds(Long... ids) {
            categoryIds = new long[ids.length];
            for (int i = 0; i < ids.length; i++) {
                categoryIds[i] = ids[i];
            }
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, HelpCenterActivity.class)
                    .putExtra(EXTRA_CATEGORY_IDS, categoryIds));
        }
    }
}
