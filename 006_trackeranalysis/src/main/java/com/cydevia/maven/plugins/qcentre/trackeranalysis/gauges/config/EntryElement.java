/*
 * Holds one configuration entry read from an XML element: a key, a label, a description and an
 * optional value element with its "type" attribute. parse reads these from child elements. When
 * the label or description element is absent, it falls back to the metric texts that Messages
 * returns for the key.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.config;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.Messages;

import org.w3c.dom.Element;

public class EntryElement
{

    private String key;

    private String valueType;

    private String label;

    private String description;

    private Element value;

    public String getKey()
    {
        return key;
    }

    public String getLabel()
    {
        return label;
    }

    public String getDescription()
    {
        return description;
    }

    public Element getValueElement()
    {
        return value;
    }

    public String getValueType()
    {
        return valueType;
    }

    public EntryElement(String key, String label, String description, Element value)
    {
        super();
        this.key = key;
        this.label = label;
        this.description = description;
        this.value = value;

        // valueType stays null when there is no value element.
        if (this.value != null)
        {
            this.valueType = this.value.getAttribute("type");
        }
    }

    public static EntryElement parse(Element cfgEl)
    {
        // The key is read first because the label and description fallbacks below look it up.
        Element keyEl = DOMHelper.getContainedElement(cfgEl, "key");
        String key = DOMHelper.getContainedText(keyEl);

        String label;
        Element labelEl = DOMHelper.getContainedElement(cfgEl, "label");
        if (labelEl != null)
        {
            label = DOMHelper.getContainedText(labelEl);
        }
        else
        {
            label = Messages.getInstance().getMetricLabel(key);
        }

        String description;
        Element descriptionEl = DOMHelper.getContainedElement(cfgEl, "description");
        if (descriptionEl != null)
        {
            description = DOMHelper.getContainedText(descriptionEl);
        }
        else
        {
            description = Messages.getInstance().getMetricDescription(key);
        }

        Element value = DOMHelper.getContainedElement(cfgEl, "value");

        return new EntryElement(key, label, description, value);

    }

}
