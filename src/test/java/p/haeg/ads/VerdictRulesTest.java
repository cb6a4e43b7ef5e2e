/*
 * Checks the host rules AdVerificationInfo applies: hosts come from a URL and from HTML,
 * lowercased, and protocol-relative links count. A listed domain matches itself and its subdomains
 * but not names that merely end in it. Click-through hosts come from links only, including a URL
 * inside a link's query.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Set;

public class VerdictRulesTest {

    @Test
    public void listedDomainsMatchTheirHostsAndSubdomainsOnly() throws Exception {
        Set<String> hosts = AdVerificationInfo.hosts("https://CDN.Bad.Example/x.js", "<img src=\"//notbad.example/a\">", null);
        assertEquals(Set.of("cdn.bad.example", "notbad.example"), hosts);
        JSONObject listed = new JSONObject().put("bad.example", 1).put("other.example", 1);
        assertEquals(Set.of("bad.example"), AdVerificationInfo.matches(hosts, listed));
    }

    @Test
    public void clickThroughsAreTheLinksAloneNotEveryUrl() {
        String html = "<img src=\"https://img.example/p.png\"><a class=x href='https://click.example/go?u=https://land.example'>go</a>";
        assertEquals(Set.of("click.example", "land.example"), AdVerificationInfo.linkHosts(null, html));
    }
}
