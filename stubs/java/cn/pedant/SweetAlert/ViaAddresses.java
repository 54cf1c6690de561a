// Stand-in replacement for cn.pedant.SweetAlert.ViaAddresses (from the modified SweetAlert fork):
// one via stop of a route request, written out by Gson.
package cn.pedant.SweetAlert;

public class ViaAddresses {
    public String Viaaddress;
    public String Viatype;
}
