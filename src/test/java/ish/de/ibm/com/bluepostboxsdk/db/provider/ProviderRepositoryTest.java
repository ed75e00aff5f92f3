/*
 * Saves providers together with their supported languages and countries, then reads them back
 * through ProviderRepository. Saving an id that already exists replaces its name and lists instead
 * of adding a provider, so the count stays at two. Each listed provider also carries the same row
 * id as the lookup by its provider id.
 */
package ish.de.ibm.com.bluepostboxsdk.db.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProviderRepositoryTest {

    @Before
    public void setUp() {
        BpbTestSdk.init();
    }

    /**
     * Builds a provider named "Insurer " plus its id, with the given languages and the single
     * country DE. Both lists are mutable ArrayLists.
     */
    static Provider provider(String id, String... languages) {
        Provider provider = new Provider();
        provider.setProviderID(id);
        provider.setFullName("Insurer " + id);
        provider.setSupportedLanguages(new ArrayList<>(Arrays.asList(languages)));
        provider.setSupportedCountries(new ArrayList<>(Collections.singletonList("DE")));
        return provider;
    }

    @Test
    public void savesProvidersWithLanguagesAndCountries() {
        ProviderRepository repository = ProviderRepository.getRepository();
        repository.saveProvider(provider("p1", "de", "en"), false);
        repository.saveProvider(provider("p2", "de"), false);

        Provider read = repository.findByProviderId("p1");
        assertEquals("Insurer p1", read.getFullName());
        assertEquals(Arrays.asList("de", "en"), read.getSupportedLanguages());
        assertEquals(Collections.singletonList("DE"), read.getSupportedCountries());
        // findAllNotDeleted lists both saved providers, neither being marked deleted.
        assertEquals(2, repository.findAllNotDeleted().size());

        // Saving p1 again with only fr replaces the list [de, en] by [fr]. The count staying at 2
        // shows an update, not a second p1.
        Provider changed = provider("p1", "fr");
        changed.setFullName("Renamed");
        repository.saveProvider(changed, false);
        read = repository.findByProviderId("p1");
        assertEquals("Renamed", read.getFullName());
        assertEquals(Collections.singletonList("fr"), read.getSupportedLanguages());
        assertEquals(2, repository.findAllNotDeleted().size());
        assertNull(repository.findByProviderId("p3"));
    }

    @Test
    public void listsEachProviderUnderItsOwnId() {
        ProviderRepository repository = ProviderRepository.getRepository();
        Provider first = provider("p1", "de");
        // p1 gets two countries, so it has more language and country entries than p2. Each listed
        // provider's row id must still equal the one found by its own id.
        first.setSupportedCountries(new ArrayList<>(Arrays.asList("DE", "AT")));
        repository.saveProvider(first, false);
        repository.saveProvider(provider("p2", "de"), false);

        for (Provider listed : repository.findAllNotDeleted()) {
            assertEquals(repository.findByProviderId(listed.getProviderID()).getId(), listed.getId());
        }
    }
}
