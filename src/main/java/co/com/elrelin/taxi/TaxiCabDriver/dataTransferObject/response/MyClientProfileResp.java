/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

public class MyClientProfileResp
{
}
