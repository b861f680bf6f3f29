/*
 * Concrete subclass that adds nothing; all behaviour comes from GcmIntentService.
 */
package app.push;

public class DefaultGcmService extends GcmIntentService {
}
