/*
 * Base practice that evaluates its rating string lazily through getInternalValue, caches it, and
 * collects the notes that evaluation appends to myNotes.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPractice implements IPractice {
    
    private String myValue = null;
    protected ArrayList myNotes = new ArrayList();
    
    /**
     * (non-Javadoc)
     * 
     * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getValue()
     */
    public String getValue() {
        
        if (myValue != null) {
            return myValue;
        }
        try {
            myValue = getInternalValue();
        } catch (Exception e) {
            // An exception becomes a text value that goal scoring does not recognise, so the
            // practice drops out of the goal's percentage instead of failing the report.
            myValue = "Could not evaluate: " + e.getMessage();
        }
        return myValue;
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getNotes()
     */
    public List getNotes() {
        
        // notes are filled while the value is evaluated
        if (myValue == null) {
            // Evaluation is forced first because subclasses add their notes inside
            // getInternalValue.
            getValue();
        }
        return myNotes;
    }
    
    abstract public String getInternalValue();

    public int checkFieldCompletion(CMMIReport report, String baseQuery, String[] fieldsToCheck) {
      StringBuffer b = new StringBuffer();
      b.append(baseQuery);
      // Each field adds " AND field:[A* TO z*]": for base "type:task" and fields {"title"} the
      // query becomes "type:task AND title:[A* TO z*]", and calculateQuery then prefixes the
      // project filter. Null or empty fields leave the base query unchanged.
      if (fieldsToCheck != null && fieldsToCheck.length > 0) {
        for (int i = 0; i < fieldsToCheck.length; i++) {
          b.append(" AND ");
          b.append(fieldsToCheck[i] + ":[A* TO z*]");
        }
      }
      return report.calculateQuery(b.toString());
    }
}
