// Stand-in for Event of the attribution SDK (io.airbridge:sdk-android, not served): an app event
// as the project's Airbridge object and HybridEventParser build it. Java, so that the attribute
// maps take the platform types both callers hand them.
package co.ab180.airbridge.event;

import java.util.Map;

public class Event {
    public final String category;
    public String action;
    public String label;
    public Number value;
    public Map<String, Object> semanticAttributes;
    public Map<String, Object> customAttributes;

    public Event(String category) {
        this.category = category;
    }

    public Event(String category, String action, String label, Number value,
                 Map<String, Object> semanticAttributes, Map<String, Object> customAttributes) {
        this(category);
        this.action = action;
        this.label = label;
        this.value = value;
        this.semanticAttributes = semanticAttributes;
        this.customAttributes = customAttributes;
    }

    public Event(StandardEventCategory category, String action, String label, Number value,
                 Map<String, Object> semanticAttributes, Map<String, Object> customAttributes) {
        this(category.name(), action, label, value, semanticAttributes, customAttributes);
    }
}
