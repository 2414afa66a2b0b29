/*
 * Fills the stub server's contact list, loads it through ContactLoader's asynchronous callback and
 * checks that the first, second and third getters map to list positions. Assigning short lists
 * directly shows that the getters return null for positions the list does not reach.
 */
package com.jalnoren.plugin.parentcenter.contact;

import static com.jalnoren.plugin.admanager.AdTestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.jalnoren.plugin.parentcenter.bean.ContactBean;
import com.jalnoren.stubserver.SignInService;
import com.jalnoren.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactLoaderTest {

    @Test
    public void loadsTheServersContactsAndGivesEachPosition() throws Exception {
        StubServer.start();
        // The server's contact list is static, so it is cleared before being filled.
        SignInService.contacts.clear();
        for (String name : new String[]{"客服电话", "微信", "邮箱"}) {
            SignInService.contacts.add(Map.of("name", name, "value", name + "号"));
        }
        // Dropping the loaded list makes loadContacts fetch from the server.
        ContactLoader.contacts = null;
        // A one-element array lets the lambda record that the callback ran.
        boolean[] loaded = {false};
        ContactLoader.loadContacts(v -> loaded[0] = true);
        assertTrue(await(() -> loaded[0]));
        assertEquals("客服电话", ContactLoader.getFirstContact().getName());
        assertEquals("微信", ContactLoader.getSecondContact().getName());
        assertEquals("邮箱号", ContactLoader.getThirdContact().getValue());

        ContactBean one = new ContactBean("a", "1");
        ContactBean two = new ContactBean("b", "2");
        // Setting contacts directly skips the server. With one entry, the second position is null.
        ContactLoader.contacts = List.of(one);
        assertEquals(one, ContactLoader.getFirstContact());
        assertNull(ContactLoader.getSecondContact());
        ContactLoader.contacts = List.of(one, two);
        assertEquals(two, ContactLoader.getSecondContact());
        assertNull(ContactLoader.getThirdContact());
    }
}
