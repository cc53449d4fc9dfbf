import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void theIntroLoadsTheAssetsThenTheMainMenuShows() throws Exception {
        Gumball game = Phone.start();
        assertEquals(0, game.interfaceLayer.currentGameId);
        assertNotNull(ResourceCache.cache.get(Gumball.ASSET_GumballHEAD));
        assertNotNull(ResourceCache.cache.get(Gumball.ASSET_CARHIGHQUALITY));
        assertTrue(game.interfaceLayer.content.itemAt(0) instanceof ImageTextItem);
    }
}
