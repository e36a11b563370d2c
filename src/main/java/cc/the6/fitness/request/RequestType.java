/*
 * The four ways RequestManager can send a request; request() has a case for each.
 */
package cc.the6.fitness.request;

/**
 * How RequestManager sends a request: a form POST, a GET, a multipart upload or a file download.
 */
public enum RequestType {
    /**
     * POST is handled by the switch's default branch.
     */
    POST, GET, UPLOAD, DOWNLOAD
}
