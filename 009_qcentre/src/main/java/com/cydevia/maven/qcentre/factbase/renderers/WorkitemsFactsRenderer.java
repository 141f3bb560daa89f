/*
 * Renders work-item analysis and repository statistics facts, registered under two element types.
 * getURL turns a fact's query property into a work-item list route inside the fact's scope.
 * getPlainTextContentLabel shows users by name, other web-service objects by their object name,
 * and numeric values of types ending in "-SCORE" as percentages. Anything else falls back to the
 * base renderer.
 */
package com.cydevia.maven.qcentre.factbase.renderers;

import com.cydevia.alm.ws.client.types.projects.User;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.tools.SimpleFactBaseAggregator;
import com.cydevia.qcentre.factbase.tools.render.BasicElementRenderer;
import com.cydevia.qcentre.factbase.tools.render.ElementRendererFactory;

import java.text.NumberFormat;

public class WorkitemsFactsRenderer extends BasicElementRenderer
{

    public String getURL(IBaseElement baseElement)
    {
        String scope = SimpleFactBaseAggregator.getScope(baseElement);
        String query = (String) baseElement.getPropertyValue("query", null);
        if (query != null)
        {
            // Scope is joined directly before "workitems", so it must be empty or end with a
            // slash; the query is inserted without encoding.
            return "/cydevia/#/" + scope + "workitems/?query=" + query + "&personal=all&resolution=all";
        }
        else
        {
            return super.getURL(baseElement);
        }
    }

    public String getPlainTextContentLabel(IBaseElement baseElement)
    {
        if (baseElement instanceof IValueFactElement)
        {
            IValueFactElement valueFactElement = (IValueFactElement) baseElement;
            if (valueFactElement.getValue() != null)
            {
                Object value = valueFactElement.getValue();
                if (value instanceof User)
                {
                    User user = (User) value;
                    // An unresolvable user is shown by the name taken from its URI instead of
                    // getName.
                    if (user.isUnresolvable())
                    {
                        return WSClientHelper.getWSObjectName(user.getUri());
                    }
                    else
                    {
                        return user.getName();
                    }
                }
                else if (WSClientHelper.isWSObject(value))
                {
                    return WSClientHelper.getWSObjectName(WSClientHelper.getWSObjectURI(value));
                }
                else if (baseElement.getType().endsWith("-SCORE") && value instanceof Number)
                {
                    // The percent format multiplies by 100, so 0.1234 formats as about "12.34%",
                    // in the default locale's style.
                    NumberFormat numberFormat = NumberFormat.getPercentInstance();
                    numberFormat.setMaximumFractionDigits(2);
                    return numberFormat.format((Number) value);
                }
            }
        }
        return super.getPlainTextContentLabel(baseElement);
    }

    public static void register()
    {
        // Each element type gets its own renderer instance.
        ElementRendererFactory.registerRenderer("@WorkItemsAnalysis", new WorkitemsFactsRenderer());
        ElementRendererFactory.registerRenderer("@repo-statistics", new WorkitemsFactsRenderer());
    }

}
