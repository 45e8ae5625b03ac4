// Stand-in for the Zendesk Support SDK's HelpCenterProvider: keeps the driver help center (sections and articles) in memory and answers on the main thread.
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Zendesk SDK, which fetches sections and articles from the help center over the
 * network, this answers only from the fixed content built in the constructor.
 */
public class HelpCenterProvider {
    private static final long DRIVER_CATEGORY = 360001607691L;
    private static final long ORDERS_SECTION = 360004036292L;
    private static final long WALLET_SECTION = 360011917311L;

    private final Map<Long, Section> sections = new LinkedHashMap<>();
    private final Map<Long, Article> articles = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    HelpCenterProvider() {
        addSection(new Section(ORDERS_SECTION, DRIVER_CATEGORY, "Cobros y órdenes"));
        addSection(new Section(WALLET_SECTION, DRIVER_CATEGORY, "Billetera"));
        addArticle(new Article(360061466151L, ORDERS_SECTION, "Pagos en efectivo",
                "Cuando el cliente paga en efectivo, cobra el monto a recaudar que muestra la orden."));
        addArticle(new Article(360061054372L, ORDERS_SECTION, "Descuentos",
                "Si la orden tiene un descuento, el monto a recaudar ya lo incluye."));
        addArticle(new Article(360061465991L, ORDERS_SECTION, "Pagos con tarjeta",
                "Cuando el cliente paga con tarjeta, no cobres el valor de la orden en efectivo."));
        addArticle(new Article(360061466231L, ORDERS_SECTION, "Monto de la orden",
                "Ingresa el monto exacto de la factura del comercio para calcular la tarifa."));
        addArticle(new Article(360061500001L, WALLET_SECTION, "¿Qué es la billetera?",
                "La billetera guarda el dinero que llevas para pagar las órdenes de los comercios."));
        addArticle(new Article(360061500002L, WALLET_SECTION, "Actualizar la billetera",
                "Desde la calculadora de la billetera puedes registrar el dinero que tienes."));
    }

    private void addSection(Section section) {
        sections.put(section.getId(), section);
    }

    private void addArticle(Article article) {
        articles.put(article.getId(), article);
    }

    /**
     * The sections of a category, in the order they were added; an unknown category is an error.
     */
    public void getSections(Long categoryId, final ZendeskCallback<List<Section>> callback) {
        final List<Section> found = new ArrayList<>();
        for (Section section : sections.values()) {
            if (section.getCategoryId().equals(categoryId)) {
                found.add(section);
            }
        }
        if (found.isEmpty()) {
            answerError(callback, "Category " + categoryId + " not found");
        } else {
            answer(callback, found);
        }
    }

    /**
     * The articles of a section, in the order they were added; an unknown section is an error.
     */
    public void getArticles(Long sectionId, final ZendeskCallback<List<Article>> callback) {
        if (!sections.containsKey(sectionId)) {
            answerError(callback, "Section " + sectionId + " not found");
            return;
        }
        final List<Article> found = new ArrayList<>();
        for (Article article : articles.values()) {
            if (article.getSectionId().equals(sectionId)) {
                found.add(article);
            }
        }
        answer(callback, found);
    }

    public void getArticle(Long articleId, final ZendeskCallback<Article> callback) {
        Article article = articles.get(articleId);
        if (article == null) {
            answerError(callback, "Article " + articleId + " not found");
        } else {
            answer(callback, article);
        }
    }

    private <T> void answer(final ZendeskCallback<T> callback, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void answerError(final ZendeskCallback<?> callback, final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new ErrorResponse(reason));
            }
        });
    }
}
