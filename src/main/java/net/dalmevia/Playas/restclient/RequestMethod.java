/*
 * Enumerates the HTTP methods that a request can be sent with.
 */
package net.dalmevia.Playas.restclient;

public enum RequestMethod
{
    GET,
    POST,
    PUT,
    DELETE
}
