/*
 * Trains 256 colour rows on a sampled buffer of 3-byte pixels until they settle on representative
 * colours, then returns them as a 768-byte palette. quantize runs the fixed order: learn pulls
 * rows toward samples through findWinner, alterSingle and alterNeighbors, with a shrinking rate
 * and radius; unbiasNetwork rescales values to 0..255 and records each row's position; buildIndex
 * sorts rows by column 1 and fills netindex; getPalette emits colours by recorded position.
 * searchIndex relies on buildIndex, because it walks the sorted rows outward from netindex.
 */
package melrelor.image2;

/**
 * Neural-network colour quantizer that reduces an RGB byte buffer to a 256-colour palette.
 */
class ColorQuantizer {
    /**
     * Divisor in alterSingle, where alpha/1024 is the fraction a winner moves, so the starting
     * alpha of 1024 moves it all the way onto the sample.
     */
    protected static final int ALPHA_MAX = 256 << 2;
    protected static final int INITIAL_ALPHA = 1024;

    protected static final int ALPHA_DECAY_DIVISOR = 10;
    protected static final int RADIUS_DECAY_DIVISOR = 30;

    protected static final int PRIME_SMALL = 487;
    protected static final int PRIME_MEDIUM = 491;
    protected static final int PRIME_LARGE = 499;
    protected static final int PRIME_XL = 503;

    protected static final int MIN_SAMPLE_LENGTH = 1509;
    protected static final int MAX_NETWORK_INDEX = 255;
    protected static final int RADPOWER_SIZE = 32;

    protected static final int ALPHA_SCALE = 262144;
    protected static final int ALPHA_RADIUS_BIAS_SHIFT = 18;
    protected static final int CHANNEL_SHIFT = 16;
    protected static final int RADIUS_SHIFT = 6;
    protected static final int RADIUS_BIAS = 1 << RADIUS_SHIFT;
    protected static final int INITIAL_RADIUS = RADPOWER_SIZE * RADIUS_BIAS;

    protected static final int GAMMA_SHIFT = 10;
    protected static final int BETA_SHIFT = 10;
    protected static final int BIAS_UNIT = 1 << 16;
    protected static final int BIAS_PENALTY = BIAS_UNIT;
    protected static final int BIAS_STEP = 1 << 6;

    protected static final int RADIUS_PRIME_SHIFT = 8;
    protected static final int COLOR_LEVELS = 256;
    protected static final int ROW_SIZE = 4;
    protected static final int NETWORK_SIZE = COLOR_LEVELS;
    protected static final int REFRESH_DIVISOR = 100;

    protected int alphaDecay;
    /**
     * Maps a column-1 value 0..255 to a starting row in the sorted network; buildIndex fills it
     * and searchIndex reads it.
     */
    protected int[] netindex = new int[COLOR_LEVELS];
    /**
     * bias and freq are per-row counters updated on every findWinner call; a row that wins often
     * gains freq and loses bias, which raises its bias-adjusted distance so other rows get picked.
     */
    protected int[] bias = new int[NETWORK_SIZE];
    protected int[] freq = new int[NETWORK_SIZE];

    protected int[] radpower = new int[RADPOWER_SIZE];
    protected byte[] pixels;
    protected int lengthcount;
    protected int samplefac;
    protected int[][] network;

    public ColorQuantizer(byte[] pixels, int lengthcount, int samplefac) {
        this.pixels = pixels;
        this.lengthcount = lengthcount;
        this.samplefac = samplefac;

        // Each row holds three channels scaled by 16 plus a slot for the original index; (i << 12)
        // / 256 = i * 16 lays out a grey ramp, e.g. row 10 starts at 160 in each channel.
        this.network = new int[NETWORK_SIZE][];
        for (int i = 0; i < NETWORK_SIZE; i++) {
            this.network[i] = new int[ROW_SIZE];
            this.network[i][0] = ((i << 12) / NETWORK_SIZE);
            this.network[i][1] = ((i << 12) / NETWORK_SIZE);
            this.network[i][2] = ((i << 12) / NETWORK_SIZE);
            this.freq[i] = 256;
            this.bias[i] = 0;
        }
    }

    public byte[] getPalette() {
        byte[] palette = new byte[COLOR_LEVELS * 3];

        // Inverts column 3 so that palette slot k gets the row that was row k before sorting,
        // which is the value searchIndex returns; column 3 is set by unbiasNetwork.
        int[] index = new int[COLOR_LEVELS];
        for (int i = 0; i < COLOR_LEVELS; i++) index[network[i][3]] = i;

        int k = 0;
        for (int i = 0; i < COLOR_LEVELS; i++) {
            int j = index[i];
            palette[k++] = (byte) (network[j][0]);
            palette[k++] = (byte) (network[j][1]);
            palette[k++] = (byte) (network[j][2]);
        }

        return palette;
    }

    public void buildIndex() {
        int previousCol = 0;
        int startpos = 0;

        // Selection sort on column 1: each pass brings the smallest remaining value to position i,
        // swapping all four columns so the original index travels with its colour.
        for (int i = 0; i < COLOR_LEVELS; i++) {
            int smallpos = i;
            int smallval = network[i][1];

            for (int j = i + 1; j < COLOR_LEVELS; j++) {
                if (network[j][1] < smallval) {
                    smallpos = j;
                    smallval = network[j][1];
                }
            }

            if (i != smallpos) {
                int j = network[smallpos][0];
                network[smallpos][0] = network[i][0];
                network[i][0] = j;

                j = network[smallpos][1];
                network[smallpos][1] = network[i][1];
                network[i][1] = j;

                j = network[smallpos][2];
                network[smallpos][2] = network[i][2];
                network[i][2] = j;

                j = network[smallpos][3];
                network[smallpos][3] = network[i][3];
                network[i][3] = j;
            }

            // When a new value begins, the previous value's entry points to the middle of its run
            // and each skipped value points to the new run's start. E.g. value 10 on rows 4..7 and
            // value 12 starting at row 8 give netindex[10] = 6 and netindex[11] = 8.
            if (smallval != previousCol) {
                netindex[previousCol] = (startpos + i) >> 1;
                for (int j = previousCol + 1; j < smallval; j++) netindex[j] = i;
                previousCol = smallval;
                startpos = i;
            }
        }
        netindex[previousCol] = (startpos + MAX_NETWORK_INDEX) >> 1;
        for (int j = previousCol + 1; j < COLOR_LEVELS; j++) netindex[j] = MAX_NETWORK_INDEX;
    }

    public void learn() {
        if (lengthcount < MIN_SAMPLE_LENGTH) samplefac = 1;

        // A larger samplefac slows alpha's decay: samplefac 10 gives 30 + 3 = 33, so alpha loses
        // about 1/33 at each refresh.
        alphaDecay = 30 + ((samplefac - 1) / 3);

        byte[] p = pixels;

        int samplepixels = lengthcount / (3 * samplefac);
        int delta = samplepixels / REFRESH_DIVISOR;
        int alpha = INITIAL_ALPHA;
        int radius = INITIAL_RADIUS;
        int rad = RADPOWER_SIZE;
        int step;
        // The step is three times a prime that does not divide lengthcount, so the wrapping walk
        // scatters across the buffer in 3-byte steps. E.g. 3000 bytes: 3000 % 499 = 6, so step =
        // 1497.
        if (lengthcount < MIN_SAMPLE_LENGTH) step = 3;
        else if (lengthcount % PRIME_LARGE != 0) {
            step = 3 * PRIME_LARGE;
        } else if (lengthcount % PRIME_MEDIUM != 0) {
            step = 3 * PRIME_MEDIUM;
        } else if (lengthcount % PRIME_SMALL != 0) {
            step = 3 * PRIME_SMALL;
        } else step = MIN_SAMPLE_LENGTH;

        int pix = 0;

        // Strengths fall off quadratically with distance: distance 0 gives 1024 * 256 = 262144, a
        // full move, and distance 16 gives 1024 * 192.
        for (int i = 0; i < RADPOWER_SIZE; i++) radpower[i] = alpha * ((RADPOWER_SIZE * RADPOWER_SIZE - i * i) * 256 / (RADPOWER_SIZE * RADPOWER_SIZE));

        for (int i = 0; i < samplepixels; ) {
            int b = (p[pix] & 0xff) << 4;
            int g = (p[pix + 1] & 0xff) << 4;
            int r = (p[pix + 2] & 0xff) << 4;

            int j = findWinner(b, g, r);

            alterSingle(alpha, j, b, g, r);
            if (rad != 0) alterNeighbors(rad, j, b, g, r);

            pix += step;
            if (pix >= lengthcount) pix -= lengthcount;

            i++;
            if (delta == 0) delta = 1;
            if (i % delta == 0) {
                alpha -= alpha / alphaDecay;
                radius -= radius / RADIUS_DECAY_DIVISOR;
                rad = radius >> RADIUS_SHIFT;

                if (rad <= 1) rad = 0;

                for (j = 0; j < rad; j++) radpower[j] = (rad * rad - j * j) * 256 / (rad * rad) * alpha;
            }
        }
    }

    public int searchIndex(int r, int g, int b) {
        int a;
        int[] p;
        int bestd = 1000;
        int best = -1;

        int i = netindex[g];
        int j = i - 1;

        // Walks up from netindex[g] with i and down with j; because rows are sorted by column 1, a
        // direction stops once the column-1 gap alone reaches bestd, as no farther row can be
        // closer.
        while ((i < COLOR_LEVELS) || (j >= 0)) {
            if (i < COLOR_LEVELS) {
                p = network[i];
                int dist = p[1] - g;
                if (dist >= bestd) i = COLOR_LEVELS;
                else {
                    i++;
                    if (dist < 0) dist = -dist;
                    a = p[0] - r;
                    if (a < 0) a = -a;
                    dist += a;
                    if (dist < bestd) {
                        a = p[2] - b;
                        if (a < 0) a = -a;
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            // Column 3 is the pre-sort position, so the result indexes the palette
                            // from getPalette.
                            best = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                p = network[j];
                int dist = g - p[1];
                if (dist >= bestd) j = -1;
                else {
                    j--;
                    if (dist < 0) dist = -dist;
                    a = p[0] - r;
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
        return best;
    }

    public byte[] quantize() {
        // unbiasNetwork must run before buildIndex, since it rescales values and sets column 3,
        // which the sort carries along and getPalette reads.
        this.learn();
        this.unbiasNetwork();
        this.buildIndex();
        return this.getPalette();
    }

    public void unbiasNetwork() {
        for (int i = 0; i < NETWORK_SIZE; i++) {
            network[i][0] >>= 4;
            network[i][1] >>= 4;
            network[i][2] >>= 4;
            network[i][3] = i;
        }
    }

    protected void alterNeighbors(int radius, int i, int b, int g, int r) {
        // lo and hi are exclusive bounds clamped to the network, so rows up to radius - 1 away on
        // each side are updated, using radpower[m] at distance m.
        int lo = i - radius;
        if (lo < -1) lo = -1;
        int hi = i + radius;
        if (hi > NETWORK_SIZE) hi = NETWORK_SIZE;

        int j = i + 1;
        int k = i - 1;
        int m = 1;

        while ((j < hi) || (k > lo)) {
            int a = radpower[m++];
            if (j < hi) {
                int[] p = network[j++];
                try {
                    p[0] -= (a * (p[0] - b)) / ALPHA_SCALE;
                    p[1] -= (a * (p[1] - g)) / ALPHA_SCALE;
                    p[2] -= (a * (p[2] - r)) / ALPHA_SCALE;
                } catch (Exception e) {
                }
            }
            if (k > lo) {
                int[] p = network[k--];
                try {
                    p[0] -= (a * (p[0] - b)) / ALPHA_SCALE;
                    p[1] -= (a * (p[1] - g)) / ALPHA_SCALE;
                    p[2] -= (a * (p[2] - r)) / ALPHA_SCALE;
                } catch (Exception e) {
                }
            }
        }
    }

    protected void alterSingle(int alpha, int i, int b, int g, int r) {
        int[] n = network[i];
        int alphaMask = ALPHA_MAX;
        // Integer step toward the sample, e.g. alpha 512, n[0] = 160, b = 480: n[0] -= (512 *
        // -320) / 1024 = -160, giving 320.
        n[0] -= (alpha * (n[0] - b)) / alphaMask;
        n[1] -= (alpha * (n[1] - g)) / alphaMask;
        n[2] -= (alpha * (n[2] - r)) / alphaMask;
    }

    protected int findWinner(int b, int g, int r) {
        int bestd = Integer.MAX_VALUE;
        int bestbiasd = bestd;
        int bestpos = -1;
        int bestbiaspos = bestpos;

        // Tracks both the plainly nearest row by summed absolute channel differences (bestpos) and
        // the row with the smallest distance minus bias >> 12 (bestbiaspos).
        for (int i = 0; i < NETWORK_SIZE; i++) {
            int[] n = network[i];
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

            int biasdist = dist - ((bias[i]) >> 12);
            if (biasdist < bestbiasd) {
                bestbiasd = biasdist;
                bestbiaspos = i;
            }

            // Every row's freq decays by freq >> 10, and that amount, shifted left by 10, is added
            // back to bias, slowly favouring rows that stop winning.
            int betafreq = (freq[i] >> BETA_SHIFT);
            freq[i] -= betafreq;
            bias[i] += (betafreq << GAMMA_SHIFT);
        }

        // The plainly nearest row is charged: bias drops by 65536, adding 16 to its later
        // bias-adjusted distance, while the bias-adjusted row is the one returned.
        freq[bestpos] += BIAS_STEP;
        bias[bestpos] -= BIAS_PENALTY;

        return bestbiaspos;
    }
}
