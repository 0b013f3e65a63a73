/*
 * Trains 256 colour entries on sampled pixel bytes and turns them into a palette plus a lookup
 * that maps colours to palette indices. Pixels are read three bytes at a time. During training,
 * slots 0 to 2 of each entry hold the three components shifted left by 4, and slot 3 later holds
 * the entry's original position. quantize runs the required order: learn moves entries toward
 * sampled colours, unbiasNetwork scales them back to 0..255 and tags each one, buildIndex sorts by
 * slot 1 and fills netIndex, and getColormap emits the palette. findClosest depends on all of
 * these having run.
 */
package melrelor.gif;

// Neural-network colour quantizer that reduces RGB pixel data to a 256-colour palette.
class controller {
    protected static final int ALPHA_SCALE_SHIFT = 18;
    /**
     * Equals 2^18, the largest radPower value (1024 * 256), so alterNeighbour moves a neighbour by
     * at most the full difference.
     */
    protected static final int ALPHA_SCALE = 1 << ALPHA_SCALE_SHIFT;
    protected static final int NET_SIZE = 256;
    /**
     * Candidate sampling strides, in pixels; learn picks the first one that does not divide the
     * byte length.
     */
    protected static final int PRIME1 = 499;
    protected static final int PRIME2 = 491;
    protected static final int PRIME3 = 487;
    protected static final int PRIME4 = 503;
    /**
     * 1509 bytes; shorter inputs are sampled fully with a stride of one pixel.
     */
    protected static final int MIN_PICTURE_BYTES = 3 * PRIME4;
    protected static final int MAX_NET_INDEX = NET_SIZE - 1;
    protected static final int NET_BIAS_SHIFT = 4;
    protected static final int NUM_CYCLES = 100;
    protected static final int INT_BIAS_SHIFT = 16;
    protected static final int INT_BIAS = 1 << INT_BIAS_SHIFT;
    protected static final int GAMMA_SHIFT = 10;
    protected static final int GAMMA = 1 << GAMMA_SHIFT;
    protected static final int BETA_SHIFT = 10;
    /**
     * BETA is 64, added to the plain winner's freq on each contest; BETA_GAMMA is 65536, taken
     * from its bias.
     */
    protected static final int BETA = INT_BIAS >> BETA_SHIFT;
    protected static final int BETA_GAMMA = INT_BIAS << (GAMMA_SHIFT - BETA_SHIFT);
    protected static final int INIT_RAD = NET_SIZE >> 3;
    protected static final int RADIUS_BIAS_SHIFT = 6;
    protected static final int RADIUS_BIAS = 1 << RADIUS_BIAS_SHIFT;
    /**
     * 32 entries times 64 gives 2048; learn shifts it right by 6 to get a radius of 32 entries.
     */
    protected static final int INIT_RADIUS = INIT_RAD * RADIUS_BIAS;
    protected static final int RADIUS_DEC = 30;
    protected static final int ALPHA_BIAS_SHIFT = 10;
    protected static final int INIT_ALPHA = 1 << ALPHA_BIAS_SHIFT;
    protected static final int CHANNEL_SHIFT = 8;
    protected static final int CHANNEL_RANGE = 1 << CHANNEL_SHIFT;
    protected int alphaDec;
    protected byte[] pixels;
    protected int pixelCount;
    protected int samplingFactor;
    protected int[][] network;
    /**
     * Indexed by slot-1 value 0..255; buildIndex fills it with the sorted position where
     * findClosest starts searching.
     */
    protected int[] netIndex = new int[256];
    protected int[] bias = new int[NET_SIZE];
    protected int[] freq = new int[NET_SIZE];
    /**
     * Sized to INIT_RAD because the neighbour radius starts at 32 and only shrinks.
     */
    protected int[] radPower = new int[INIT_RAD];

    public controller(byte[] thepic, int len, int sample) {
        this.pixels = thepic;
        this.pixelCount = len;
        this.samplingFactor = sample;
        this.network = new int[NET_SIZE][];
        for (int i = 0; i < NET_SIZE; i++) {
            this.network[i] = new int[4];
            int[] p = this.network[i];
            // Entry i starts as grey i in biased units: (i << 12) / 256 = i * 16, so entry 100
            // starts at 1600 in all three slots.
            p[0] = p[1] = p[2] = (i << (NET_BIAS_SHIFT + 8)) / NET_SIZE;
            // 65536 / 256 gives 256 for every entry.
            this.freq[i] = INT_BIAS / NET_SIZE;
            this.bias[i] = 0;
        }
    }

    public byte[] getColormap() {
        byte[] map = new byte[3 * NET_SIZE];
        int[] index = new int[NET_SIZE];
        for (int i = 0; i < NET_SIZE; i++) {
            // Slot 3 must be a permutation of 0..255; unbiasNetwork sets it and buildIndex's
            // whole-row swaps preserve it. index maps each original position to where that entry
            // now sits.
            index[this.network[i][3]] = i;
        }
        int k = 0;
        for (int i = 0; i < NET_SIZE; i++) {
            // Palette entry i takes the colour of the entry tagged i, so the values findClosest
            // returns match positions in this map.
            int j = index[i];
            map[k++] = (byte) (this.network[j][0]);
            map[k++] = (byte) (this.network[j][1]);
            map[k++] = (byte) (this.network[j][2]);
        }
        return map;
    }

    // Sorts the network by green value and builds the lookup index used by findClosest.
    public void buildIndex() {
        int previouscol = 0;
        int startpos = 0;
        // Selection sort by slot 1 ascending; all four slots are swapped, so each entry keeps its
        // tag.
        for (int i = 0; i < NET_SIZE; i++) {
            int[] p = this.network[i];
            int smallpos = i;
            int smallval = p[1];
            for (int j = i + 1; j < NET_SIZE; j++) {
                int[] q = this.network[j];
                if (q[1] < smallval) {
                    smallpos = j;
                    smallval = q[1];
                }
            }
            int[] q = this.network[smallpos];
            if (i != smallpos) {
                int j = q[0];
                q[0] = p[0];
                p[0] = j;
                j = q[1];
                q[1] = p[1];
                p[1] = j;
                j = q[2];
                q[2] = p[2];
                p[2] = j;
                j = q[3];
                q[3] = p[3];
                p[3] = j;
            }
            // At a new slot-1 value, the previous value gets the midpoint of its run, and the
            // values skipped in between get the start of the new run. With values 0,0 at positions
            // 0 and 1 and 5 at position 2, netIndex[0] = 1 and netIndex[1..4] = 2.
            if (smallval != previouscol) {
                this.netIndex[previouscol] = (startpos + i) >> 1;
                for (int j = previouscol + 1; j < smallval; j++) {
                    this.netIndex[j] = i;
                }
                previouscol = smallval;
                startpos = i;
            }
        }
        // The last run is taken to end at 255, and all larger values map to the last entry.
        this.netIndex[previouscol] = (startpos + MAX_NET_INDEX) >> 1;
        for (int j = previouscol + 1; j < 256; j++) {
            this.netIndex[j] = MAX_NET_INDEX;
        }
    }

    // Trains the network on a sample of the pixels.
    public void learn() {
        int i;
        int lengthcount = this.pixelCount;
        if (lengthcount < MIN_PICTURE_BYTES) {
            this.samplingFactor = 1;
        }
        // With a sampling factor of 10 this is 9/3 + 30 = 33, so alpha loses about 3% per decay
        // step.
        this.alphaDec = (this.samplingFactor - 1) / 3 + 30;
        // Each pixel is 3 bytes, so 300000 bytes sampled at factor 10 give 10000 samples and a
        // decay step every 100 samples, 100 steps in all.
        int samplepixels = lengthcount / (3 * this.samplingFactor);
        int delta = samplepixels / NUM_CYCLES;
        int alpha = INIT_ALPHA;
        int radius = INIT_RADIUS;
        int rad = radius >> RADIUS_BIAS_SHIFT;
        if (rad <= 1) {
            rad = 0;
        }
        for (i = 0; i < rad; i++) {
            // Neighbour strength falls with squared distance: with alpha 1024 and rad 32,
            // radPower[0] = 262144 and radPower[16] = 1024 * ((1024 - 256) * 256 / 1024) = 196608.
            this.radPower[i] =
                    alpha * (((rad * rad - i * i) * CHANNEL_RANGE) / (rad * rad));
        }
        // step through the pixels by a prime that does not divide the length
        if (lengthcount < MIN_PICTURE_BYTES) {
            i = 3;
        } else if ((lengthcount % PRIME1) != 0) {
            // Strides count bytes and are multiples of 3, so when the length is a multiple of 3
            // every read starts at the first byte of a pixel.
            i = 3 * PRIME1;
        } else {
            if ((lengthcount % PRIME2) != 0) {
                i = 3 * PRIME2;
            } else {
                if ((lengthcount % PRIME3) != 0) {
                    i = 3 * PRIME3;
                } else {
                    i = 3 * PRIME4;
                }
            }
        }
        int pix = 0;
        int j, b, g, r;
        int radSquared;
        for (j = 0; j < samplepixels; ) {
            b = (this.pixels[pix + 0] & 0xff) << NET_BIAS_SHIFT;
            g = (this.pixels[pix + 1] & 0xff) << NET_BIAS_SHIFT;
            r = (this.pixels[pix + 2] & 0xff) << NET_BIAS_SHIFT;
            int contestIndex = contest(b, g, r);
            alterSingle(alpha, contestIndex, b, g, r);
            if (rad != 0) {
                alterNeighbour(rad, contestIndex, b, g, r);
            }
            pix += i;
            // No stride is larger than a length it is used with, so one subtraction brings pix
            // back into range.
            if (pix >= lengthcount) {
                pix -= lengthcount;
            }
            j++;
            // Fewer than 100 samples give delta 0; forcing it to 1 makes alpha and radius decay
            // after every sample.
            if (delta == 0) {
                delta = 1;
            }
            if (j % delta == 0) {
                // Alpha 1024 with alphaDec 33 becomes 993, and radius 2048 becomes 1980, so rad
                // drops from 32 to 30.
                alpha -= alpha / this.alphaDec;
                radius -= radius / RADIUS_DEC;
                rad = radius >> RADIUS_BIAS_SHIFT;
                // A rad of 1 or less turns off neighbour updates for the rest of training.
                if (rad <= 1) {
                    rad = 0;
                }
                for (int k = 0; k < rad; k++) {
                    radSquared = rad * rad;
                    radPower[k] = ((radSquared - k * k) * CHANNEL_RANGE / radSquared) * alpha;
                }
            }
        }
    }

    /**
     * Walks outward from netIndex[g] in both directions over the entries sorted by slot 1, scores
     * each by the sum of absolute differences, and returns the winner's slot-3 tag, which is its
     * palette index. The first argument is compared with slot 0 and the third with slot 2. With
     * all values in 0..255 the largest distance is 765, so the starting bound of 1000 always
     * accepts some entry and -1 is not returned.
     */
    public int findClosest(int r, int g, int b) {
        int bestd = 1000;
        int best = -1;
        int i = netIndex[g];
        int j = i - 1;
        while ((i < NET_SIZE) || (j >= 0)) {
            int dist;
            if (i < NET_SIZE) {
                int[] p = this.network[i];
                dist = p[1] - g;
                // Entries above are sorted ascending, so once the slot-1 gap alone reaches bestd
                // no later entry can win and the upward walk stops.
                if (dist >= bestd) {
                    i = NET_SIZE;
                } else {
                    i++;
                    if (dist < 0) dist = -dist;
                    int a = p[0] - r;
                    if (a < 0) a = -a;
                    dist += a;
                    // The third difference is added only while the partial sum can still beat
                    // bestd.
                    if (dist < bestd) {
                        a = p[2] - b;
                        if (a < 0) a = -a;
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                int[] p = this.network[j];
                // Going down, g - p[1] only grows, so the same early stop applies.
                dist = g - p[1];
                if (dist >= bestd) {
                    j = -1;
                } else {
                    j--;
                    if (dist < 0) dist = -dist;
                    int a = p[0] - r;
                    if (a < 0) a = -a;
                    dist += a;
                    if (dist < bestd) {
                        a = p[2] - b;
                        if (a < 0) a = -a;
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
        }
        return (best);
    }

    public byte[] quantize() {
        learn();
        // Must follow learn and precede buildIndex, which needs 0..255 values and the slot-3 tags.
        unbiasNetwork();
        buildIndex();
        return getColormap();
    }

    public void unbiasNetwork() {
        for (int i = 0; i < NET_SIZE; i++) {
            // Drops the 4-bit training scale, for example 1600 back to 100.
            this.network[i][0] >>= NET_BIAS_SHIFT;
            this.network[i][1] >>= NET_BIAS_SHIFT;
            this.network[i][2] >>= NET_BIAS_SHIFT;
            this.network[i][3] = i;
        }
    }

    /**
     * Pulls the entries within rad-1 positions of winner i toward the colour, by radPower[m] /
     * 2^18 of the difference at distance m. lo and hi are exclusive bounds clamped to -1 and 256,
     * so with i = 0 and rad = 5 only positions 1 to 4 move.
     */
    protected void alterNeighbour(int rad, int i, int b, int g, int r) {
        int lo = i - rad;
        if (lo < -1) lo = -1;
        int hi = i + rad;
        if (hi > NET_SIZE) hi = NET_SIZE;
        int j = i + 1;
        int k = i - 1;
        int m = 1;
        while ((j < hi) || (k > lo)) {
            int a = radPower[(m++)];
            if (j < hi) {
                int[] p = this.network[(j++)];
                try {
                    p[0] -= a * (p[0] - b) / ALPHA_SCALE;
                    p[1] -= a * (p[1] - g) / ALPHA_SCALE;
                    p[2] -= a * (p[2] - r) / ALPHA_SCALE;
                } catch (Exception e) {
                }
            }
            if (k > lo) {
                int[] p = this.network[(k--)];
                try {
                    p[0] -= a * (p[0] - b) / ALPHA_SCALE;
                    p[1] -= a * (p[1] - g) / ALPHA_SCALE;
                    p[2] -= a * (p[2] - r) / ALPHA_SCALE;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Moves the winner by alpha/1024 of each difference: a slot at 1600 with target 2000 and alpha
     * 512 becomes 1600 - 512 * (-400) / 1024 = 1800.
     */
    protected void alterSingle(int alpha, int i, int b, int g, int r) {
        int[] n = this.network[i];
        n[0] -= (alpha * (n[0] - b) / INIT_ALPHA);
        n[1] -= (alpha * (n[1] - g) / INIT_ALPHA);
        n[2] -= (alpha * (n[2] - r) / INIT_ALPHA);
    }

    // Finds the closest neuron, updates the frequency and bias tables and returns the biased winner.
    protected int contest(int b, int g, int r) {
        // Integer.MAX_VALUE, so the first entry always becomes the initial best.
        int bestd = 2147483647;
        int bestbiasd = bestd;
        int bestpos = -1;
        int bestbiaspos = bestpos;
        for (int i = 0; i < NET_SIZE; i++) {
            int[] n = this.network[i];
            int dist = n[0] - b;
            if (dist < 0) dist = -dist;
            int a = n[1] - g;
            if (a < 0) a = -a;
            dist += a;
            a = n[2] - r;
            if (a < 0) a = -a;
            dist += a;
            if (dist < bestd) {
                bestd = dist;
                bestpos = i;
            }
            // bias is scaled down by 2^12 before use: the -65536 a winner receives adds 16 to its
            // biased distance, so entries that win often lose ground to rarely used ones.
            int biasdist = dist - (this.bias[i] >> (INT_BIAS_SHIFT - NET_BIAS_SHIFT));
            if (biasdist < bestbiasd) {
                bestbiasd = biasdist;
                bestbiaspos = i;
            }
            // Every entry's freq decays by 1/1024, and that amount times 1024 goes back into its
            // bias. With the starting freq of 256 the shift gives 0, so nothing changes until freq
            // reaches 1024.
            int betafreq = this.freq[i] >> BETA_SHIFT;
            this.freq[i] -= betafreq;
            this.bias[i] += (betafreq << GAMMA_SHIFT);
        }
        // The charge goes to the plain-distance winner, not to the biased winner that is returned.
        this.freq[bestpos] += BETA;
        this.bias[bestpos] -= BETA_GAMMA;
        return (bestbiaspos);
    }
}
